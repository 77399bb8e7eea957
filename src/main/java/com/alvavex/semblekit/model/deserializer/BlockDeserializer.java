/*
 * Lets Gson build the right Block subclass for each block object. It looks up the object's "class"
 * string in a static table, then deserializes the whole object as that concrete class. A string
 * missing from the table yields null rather than an exception, so a list of blocks can contain
 * null entries that callers must skip.
 */
package com.alvavex.semblekit.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alvavex.semblekit.model.blocks.Block;
import com.alvavex.semblekit.model.blocks.FeedBlock;
import com.alvavex.semblekit.model.blocks.GroupBlock;
import com.alvavex.semblekit.model.blocks.ImageBlock;
import com.alvavex.semblekit.model.blocks.LineBlock;
import com.alvavex.semblekit.model.blocks.ParallaxBlock;
import com.alvavex.semblekit.model.blocks.ShapeBlock;
import com.alvavex.semblekit.model.blocks.TextBlock;
import com.alvavex.semblekit.model.blocks.VideoBlock;
import com.alvavex.semblekit.model.blocks.WebViewBlock;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class BlockDeserializer implements JsonDeserializer<Block> {


    /**
     * Maps JSON class names to Block subclasses, and some names differ from their class:
     * "IpsumBlock" gives TextBlock and "DividerBlock" gives LineBlock. The table is filled once
     * when the class loads and is only read afterwards.
     */
    private static Map<String, Class> map = new HashMap<>();

    static {
        map.put("ColoredBlock", ShapeBlock.class);
        map.put("ImageBlock", ImageBlock.class);
        map.put("ParallaxImageBlock", ParallaxBlock.class);
        map.put("DividerBlock", LineBlock.class);
        map.put("IpsumBlock", TextBlock.class);
        map.put("GroupBlock", GroupBlock.class);
        map.put("GeckoPageFeedBlock", FeedBlock.class);
        map.put("VideoBlock", VideoBlock.class);
        map.put("WebViewBlock", WebViewBlock.class);
        map.put("GeckoPageFeedBlock", FeedBlock.class);
    }

    @Override
    public Block deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        JsonObject jsonObject = json.getAsJsonObject();
        JsonElement elementClass = jsonObject.get("class");
        // Expects "class" to be present and primitive; a numeric value is read as its string form.
        String clazz = elementClass.getAsJsonPrimitive().getAsString();

        Class targetClass = map.get(clazz);

        if (targetClass == null)
            return null;

        // Deserializing against the concrete class lets Gson fill that subclass's own fields,
        // which deserializing as Block would not reach.
        Block blockModel = context.deserialize(json, targetClass);

        if (targetClass == TextBlock.class) {
            TextBlock textBlockModel = (TextBlock) blockModel;
        }

        return blockModel;
    }


}

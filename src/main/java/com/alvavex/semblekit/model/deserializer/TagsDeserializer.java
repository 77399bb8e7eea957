/*
 * Turns a JSON array such as ["sport", "news"] into Tags holding the strings in array order.
 */
package com.alvavex.semblekit.model.deserializer;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.alvavex.semblekit.model.Tags;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads tags written as an array of strings.
 */
public class TagsDeserializer implements JsonDeserializer<Tags> {

    @Override
    public Tags deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // getAsJsonArray throws when the element is not an array, so such input fails the whole
        // parse; an empty array gives empty Tags.
        JsonArray array = json.getAsJsonArray();
        List<String> tags = new ArrayList<>(array.size());
        for (JsonElement tag : array) {
            tags.add(tag.getAsString());
        }
        return new Tags(tags);
    }
}

package com.alvavex.semblekit.model.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.alvavex.semblekit.utils.Rect;

import java.lang.reflect.Type;

/**
 * Reads a rect written as a string "{{x, y}, {w, h}}" (see Rect(String)).
 */
public class RectDeserializer implements JsonDeserializer<Rect> {

    @Override
    public Rect deserialize(JsonElement json, Type type, JsonDeserializationContext context)
            throws JsonParseException {
        // The value must be a JSON string; an object makes getAsString throw, which ends the whole
        // parse.
        return new Rect(json.getAsString());
    }
}

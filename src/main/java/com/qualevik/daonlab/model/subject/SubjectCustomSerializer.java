/*
 * Serializes every Subject field except id and tcAccepted, letting a plain Gson instance handle
 * the rest.
 */
package com.qualevik.daonlab.model.subject;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SubjectCustomSerializer implements JsonSerializer<Subject> {

    @Override
    public JsonElement serialize(Subject subject, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // Nulls such as an unset gender are dropped by the default Gson, so those keys are absent
        // rather than null.
        JsonObject jo = parser.parse(gson.toJson(subject)).getAsJsonObject();
        jo.remove("id");
        jo.remove("tcAccepted");
        return jo;
    }
}

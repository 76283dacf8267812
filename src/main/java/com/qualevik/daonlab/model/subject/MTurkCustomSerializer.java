/*
 * Reduces a Subject's JSON to only its mTurkWorkerId and mTurkAssignmentId values.
 */
package com.qualevik.daonlab.model.subject;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MTurkCustomSerializer implements JsonSerializer<Subject> {

    @Override
    public JsonElement serialize(Subject subject, Type typeOfSrc, JsonSerializationContext context) {
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        // A default Gson omits null fields, so a null id is missing from jo and get returns null;
        // JsonObject.add stores that as JSON null, so both keys are always present in the result.
        JsonObject jo = parser.parse(gson.toJson(subject)).getAsJsonObject();

        JsonElement mTurkWorkerIdJe = jo.get("mTurkWorkerId");
        JsonElement mTurkAssignmentIdJe = jo.get("mTurkAssignmentId");
        JsonObject jo2 = new JsonObject();
        jo2.add("mTurkWorkerId", mTurkWorkerIdJe);
        jo2.add("mTurkAssignmentId", mTurkAssignmentIdJe);

        return jo2;
    }
}

/*
 * Turns an Audit into JSON with the audit's own id removed and its nested subject cut down to just
 * the subject's id.
 */
package com.qualevik.daonlab.model.subject;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AuditCustomSerializer implements JsonSerializer<Audit> {

    @Override
    public JsonElement serialize(Audit audit, Type typeOfSrc, JsonSerializationContext context) {
        // A new default Gson writes fields by reflection and drops null ones, so a null subject
        // leaves no "subject" key and the lookup below returns null.
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonObject auditJo = parser.parse(gson.toJson(audit)).getAsJsonObject();
        JsonObject subjectJo = auditJo.getAsJsonObject("subject");

        JsonObject subjectJo2 = new JsonObject();
        subjectJo2.add("id", subjectJo.get("id"));

        auditJo.remove("id");
        auditJo.remove("subject");

        auditJo.add("subject", subjectJo2);

        return auditJo;
    }
}

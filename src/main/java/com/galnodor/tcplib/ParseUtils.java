/*
 * Reads and writes the line protocol's JSON envelope, an object holding an "api" string and a
 * "payload" object.
 */
package com.galnodor.tcplib;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class ParseUtils {
    /**
     * Returns null instead of throwing in these cases: text that isn't JSON or isn't an object, an
     * api that is missing or isn't a string, or a payload that isn't an object, including JSON
     * null. A missing payload becomes an empty object, so {"api":"OTA_START"} yields OTA_START
     * with {}.
     */
    public static ParseData parseReceiveData(String text) {
        try {
            JsonObject object = JsonParser.parseString(text).getAsJsonObject();
            JsonElement api = object.get("api");
            if (api == null || !api.isJsonPrimitive() || !api.getAsJsonPrimitive().isString()) return null;
            JsonElement payload = object.get("payload");
            return new ParseData(api.getAsString(), payload == null ? new JsonObject() : payload.getAsJsonObject());
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static String handleData(String api, JsonObject payload) {
        JsonObject object = new JsonObject();
        object.addProperty("api", api);
        object.add("payload", payload);
        return object.toString();
    }
}

/*
 * Result of ParseUtils.parseReceiveData: the api name and its payload object, which that parser
 * never leaves null.
 */
package com.galnodor.tcplib;

import com.google.gson.JsonObject;

public class ParseData {
    private final String api;
    private final JsonObject payload;

    public ParseData(String api, JsonObject payload) {
        this.api = api;
        this.payload = payload;
    }

    public String getApi() {
        return api;
    }

    public JsonObject getPayload() {
        return payload;
    }
}

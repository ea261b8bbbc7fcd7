package com.galnodor.tcplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;

import org.junit.Test;

public class ParseUtilsTest {
    @Test
    public void parsesOnlyApiObjects() {
        assertEquals(0, ParseUtils.parseReceiveData("{\"api\":\"OTA_START\"}").getPayload().size());
        assertNull(ParseUtils.parseReceiveData("{\"api\":\"OTA_SCAN\""));
        assertNull(ParseUtils.parseReceiveData("{\"payload\":{}}"));
        assertNull(ParseUtils.parseReceiveData("[\"OTA_SCAN\"]"));
    }

    @Test
    public void handleDataRoundTrip() {
        JsonObject payload = new JsonObject();
        payload.addProperty("name", "a\nb");
        String text = ParseUtils.handleData("OTA_Search", payload);
        assertFalse(text.contains("\n"));
        ParseData data = ParseUtils.parseReceiveData(text);
        assertEquals("OTA_Search", data.getApi());
        assertEquals(payload, data.getPayload());
    }
}

/*
 * Checks that parseReceiveData yields a message only for a complete JSON object with an api field
 * (no payload gives an empty one); truncated text, a missing api or an array give null.
 */
package com.galnodor.tcplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ParseUtilsTest {
    @Test
    public void parsesOnlyApiObjects() {
        assertEquals(0, ParseUtils.parseReceiveData("{\"api\":\"OTA_START\"}").getPayload().size());
        assertNull(ParseUtils.parseReceiveData("{\"api\":\"OTA_SCAN\""));
        assertNull(ParseUtils.parseReceiveData("{\"payload\":{}}"));
        assertNull(ParseUtils.parseReceiveData("[\"OTA_SCAN\"]"));
    }
}

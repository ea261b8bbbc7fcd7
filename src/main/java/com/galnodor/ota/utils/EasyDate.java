package com.galnodor.ota.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EasyDate {
    /**
     * The current time of day as "HH:mm:ss.SSS".
     */
    public static String getMinutesAndSecondsMillisecondDelimiter() {
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * A duration in milliseconds as "mm:ss.SSS": 83042 gives "01:23.042".
     */
    public static String stampToDatePlus(long millis) {
        return String.format(Locale.getDefault(), "%02d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000);
    }
}

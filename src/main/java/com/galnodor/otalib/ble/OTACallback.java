package com.galnodor.otalib.ble;

import com.galnodor.otalib.model.PhyDevice;
import com.galnodor.otalib.model.PhyLog;

public interface OTACallback {
    /**
     * 10001 Bluetooth off, 10002 on, 10003 location off, 10004 on.
     */
    void bleAdapterNotify(int code, String msg);

    /**
     * A device's OTA state changed: 11027 progress, 11014 version mismatch, 11031 failed, 11032 done,
     * 11000 any other step (OTACore constants).
     */
    void deviceNotify(int code, String msg, PhyDevice device);

    default void onLogOutput(PhyLog log) {
    }
}

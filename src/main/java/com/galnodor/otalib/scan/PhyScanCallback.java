/*
 * Receives each BLE scan result; ScanActivityTest feeds ScanActivity through it.
 */
package com.galnodor.otalib.scan;

import android.bluetooth.le.ScanResult;

public interface PhyScanCallback {
    void onScanResult(ScanResult result);
}

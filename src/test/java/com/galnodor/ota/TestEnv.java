/*
 * Robolectric setup shared by the app tests. ready() grants the Bluetooth and location
 * permissions, switches Bluetooth and location on, mounts shared storage and returns the
 * application. bluetooth() flips the adapter alone, and idle() advances the main looper's clock.
 */
package com.galnodor.ota;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * The phone as a user has it: permissions granted, Bluetooth and location on, shared storage
 * mounted (Environment.isExternalStorageManager reads its first directory).
 */
public final class TestEnv {
    public static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    public static Application ready() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        bluetooth(true);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        return app;
    }

    public static void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
    }

    /**
     * Runs main-thread tasks due within millis of simulated time; idle(0) runs only what is
     * already due. Tests pair it with Thread.sleep when work arrives from other threads.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

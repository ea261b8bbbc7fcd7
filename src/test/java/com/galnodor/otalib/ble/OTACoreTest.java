/*
 * Robolectric tests that drive OTACore against FakeOtaDevice instances, all on the main looper,
 * with virtual time advanced by idle(). setUp enables the shadow adapter, gets the core from
 * getInstance and installs a callback that writes each final notification into results as text.
 * Each test selects a file and devices, lets a number of seconds pass, and then compares results,
 * and sometimes the fake's state, with the exact expected sequence. Other tests cover file
 * selection, stopping a scan, and the Bluetooth and location broadcasts.
 */
package com.galnodor.otalib.ble;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.galnodor.otalib.TestFiles;
import com.galnodor.otalib.model.PhyDevice;
import com.galnodor.stubs.FakeOtaDevice;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class OTACoreTest {
    /**
     * The 32-hex-character key that each fake device checks the key answer against.
     */
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";
    /**
     * App-mode address. The fake derives its OTA-mode address by adding one to the last byte, so
     * this device switches to C0:11:22:33:44:51.
     */
    private static final String A = "C0:11:22:33:44:50";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default adapter the fake devices use, so phy() and the fakes refer to the same
     * remote devices.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /** "code mac otaMsg" of every 10001..10004, 11014, 11031 and 11032. */
    private final List<String> results = new ArrayList<>();
    private OTACore core;

    @Before
    public void setUp() {
        // The fake's advertise runnable sends scan results only while the adapter reports enabled.
        shadowOf(adapter).setEnabled(true);
        core = OTACore.getInstance(app);
        core.setOtaCallback(new OTACallback() {
            @Override
            public void bleAdapterNotify(int code, String msg) {
                results.add(code + " " + msg);
            }

            @Override
            public void deviceNotify(int code, String msg, PhyDevice device) {
                // STEP and PROGRESS are left out, so results holds only outcome codes such as
                // 11014, 11031 and 11032, each with the device's MAC and otaMsg.
                if (code != OTACore.STEP && code != OTACore.PROGRESS) results.add(code + " " + device.getMacAddress() + " " + device.getOtaMsg());
            }
        });
    }

    @Test
    public void aVersionMismatchGives11014Then11031() throws Exception {
        // The fake reports version 01020304, but the core is told to expect 01020305, so the
        // version check fails before anything is written.
        FakeOtaDevice device = device(A);
        core.selectFile(TestFiles.write(app.getCacheDir(), "fw.bin", TestFiles.bytes(100)).getPath());
        core.setSlbVersion("01020305");
        upgrade(A);

        String text = "Firmware version 01020304 does not match: the device cannot be upgraded";
        assertEquals(Arrays.asList("11014 " + A + " " + text, "11031 " + A + " " + text), results);
        // Zero upgrades means the fake never answered the apply command with success.
        assertEquals(0, device.upgrades());
    }

    @Test
    public void aDeviceThatStopsAnsweringFailsAfter10s() throws Exception {
        // The first mode query gets no answer, but the link stays up, so only the core's timeout
        // can end the run.
        device(A).stopAnsweringAt(OTACore.OP_MODE);
        core.selectFile(TestFiles.write(app.getCacheDir(), "fw.bin", TestFiles.bytes(100)).getPath());
        // This test uses setDevices and startUpgrade rather than upgrade(), so time can pass in
        // two steps instead of upgrade()'s fixed 5 s.
        core.setDevices(Collections.singletonList(phy(A)));
        core.startUpgrade();
        // After 9 s nothing is reported yet. Another 2 s brings the total to 11 s, which passes
        // the 10 s limit named in the expected message.
        idle(9);
        assertEquals(0, results.size());
        idle(2);

        assertEquals(Collections.singletonList("11031 " + A + " The device did not answer within 10 s"), results);
    }

    @Test
    public void aFailedCrcCheckFailsTheUpgrade() throws Exception {
        // The fake fails the next partition's CRC check and answers for partition 0 with 01. The
        // expected text ends in those answer bytes, 870001.
        FakeOtaDevice device = device(A).failCrc();
        core.selectFile(TestFiles.write(app.getCacheDir(), "fw.bin", TestFiles.bytes(100)).getPath());
        upgrade(A);

        assertEquals(Collections.singletonList("11031 " + A + " Firmware check failed: 870001"), results);
        // A partition that fails its check is never put into the fake's image.
        assertTrue(device.image().isEmpty());
    }

    @Test
    public void aMissingOrEmptyFileFailsWithAMessage() throws Exception {
        // A one-byte file is accepted. The empty file that follows clears the selection, so
        // getSLBFile returns null.
        core.selectFile(TestFiles.write(app.getCacheDir(), "fw.bin", TestFiles.bytes(1)).getPath());
        assertNotNull(core.getSLBFile());
        core.selectFile(TestFiles.write(app.getCacheDir(), "empty.bin", new byte[0]).getPath());
        assertNull(core.getSLBFile());
        // With no file selected, the run ends in one 11031 and no 11014 before it.
        core.selectFile(null);
        upgrade(A);

        assertEquals(Collections.singletonList("11031 " + A + " No valid upgrade file"), results);
    }

    @Test
    public void aRunningDeviceIsNotStartedTwice() throws Exception {
        FakeOtaDevice device = device(A);
        core.selectFile(TestFiles.write(app.getCacheDir(), "fw.bin", TestFiles.bytes(100)).getPath());
        core.setDevices(Collections.singletonList(phy(A)));
        core.startUpgrade();
        // The second call is made while the first run is active. Exactly one success and one
        // applied upgrade show that the device was not started twice.
        core.startUpgrade();
        // 15 s gives the whole 100-byte upgrade time to finish.
        idle(15);

        assertEquals(Collections.singletonList("11032 " + A + " Upgrade succeeded"), results);
        assertEquals(1, device.upgrades());
    }

    @Test
    public void stopScanEndsTheResults() {
        // The fake advertises every 300 ms, so one second of scanning yields several results.
        device(A);
        List<ScanResult> seen = new ArrayList<>();
        core.setPhyScanCallback(seen::add);
        core.startScan();
        idle(1);
        core.stopScan();
        // The count is taken right after stopScan. A further second must not change it: the fake
        // sends results only to callbacks the shadow scanner still holds.
        int count = seen.size();
        idle(1);

        assertFalse(core.isScanning());
        assertTrue(count > 0);
        assertEquals(count, seen.size());
    }

    @Test
    public void bluetoothSwitchedOffIsReported() {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // idle(0) runs the receiver work already posted to the main looper without advancing the
        // clock.
        idle(0);

        assertEquals(Collections.singletonList("10001 Bluetooth is off"), results);
    }

    @Test
    public void locationSwitchedOffAndOnIsReported() {
        // Robolectric's setLocationEnabled broadcasts MODE_CHANGED only: send PROVIDERS_CHANGED as the system does
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(false);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(0);
        location.setLocationEnabled(true);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(0);

        assertEquals(Arrays.asList("10003 Location is off", "10004 Location is on"), results);
    }

    private FakeOtaDevice device(String address) {
        // Every fake here has name Dev, RSSI -50, KEY and version 01020304. start() makes it
        // accept connections and begin advertising on the main looper.
        return new FakeOtaDevice("Dev", address, -50).key(KEY).version("01020304").start();
    }

    private PhyDevice phy(String address) {
        // The core's view of the device, built from the adapter's remote device at the same
        // address, with the fake's name and RSSI.
        return new PhyDevice("Dev", address, -50, 0, adapter.getRemoteDevice(address));
    }

    private void upgrade(String address) {
        // In these tests, results follow selectDevices alone with no startUpgrade call; 5 s is
        // enough for each of those runs to reach its outcome.
        core.selectDevices(Collections.singletonList(phy(address)));
        idle(5);
    }

    private static void idle(int seconds) {
        // Advances the main looper's virtual clock and runs everything due in that time, including
        // the fake's advertisements and answers and the core's timeouts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}

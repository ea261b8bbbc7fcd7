/*
 * Runs the scan screen's batch upgrade, its dialogs, the ageing of its device list and the
 * pressure-test screen end to end under Robolectric, against FakeOtaDevice objects started in
 * setUp. Each test writes an upgrade file into the app's folder, then drives the screens only
 * through clicks and menu items. Afterwards it checks what the screens showed and which image each
 * device holds. The helpers share state: scanScreen fills `shown` through a watcher on the operate
 * line, which the waits read. submit, addFile and tap find rows through texts, and waitUntil
 * alternates looper idling with real sleeps so the screens' other threads can advance.
 */
package com.galnodor.ota.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.OtaApp;
import com.galnodor.ota.R;
import com.galnodor.ota.TestEnv;
import com.galnodor.ota.ui.test.PressureOtaActivity;
import com.galnodor.ota.utils.EasySP;
import com.galnodor.ota.utils.FileUtil;
import com.galnodor.otalib.TestFiles;
import com.galnodor.otalib.ble.OTACore;
import com.galnodor.stubs.FakeOtaDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/** Scan, batch upgrade, log and pressure test as a user runs them, with stand-in devices in range. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobsTest {
    /**
     * KEY is the key given to the devices and typed into the key dialogs; WRONG_KEY is given to a
     * device or typed in to make the key check fail.
     */
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";
    private static final String WRONG_KEY = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
    /**
     * A belongs to Near at -45 dBm and B to Far at -70 dBm, so a strongest-first list shows A
     * before B.
     */
    private static final String A = "C0:11:22:33:44:50", B = "C0:11:22:33:44:60";
    /**
     * A TreeMap keeps partitions in address order, so hex() writes them lowest address first.
     */
    private final Map<Long, byte[]> partitions = new TreeMap<>();
    /** Every text the scan screen's operate line showed. */
    private final List<String> shown = new ArrayList<>();
    private Application app;
    private File folder;
    private FakeOtaDevice near, far;

    @Before
    public void setUp() {
        app = TestEnv.ready();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // Tests write their upgrade files here, and the file dialogs list them by name.
        folder = FileUtil.getInstance(app).createFolder();
        // 600 bytes at 0x08000000 and 100 bytes at 0x08010000 fall in two different 64 KiB pages,
        // so hex() emits two record-04 groups, for 0x0800 and 0x0801.
        partitions.put(0x08000000L, TestFiles.bytes(600));
        partitions.put(0x08010000L, TestFiles.bytes(100));
        // The key is set before start, so each device begins with KEY.
        near = new FakeOtaDevice("Near", A, -45).key(KEY).start();
        far = new FakeOtaDevice("Far", B, -70).key(KEY).start();
    }

    @Test
    public void scanListsDevicesStrongestFirstAndDropsASilentOne() throws Exception {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_device);
        // The limit of 100 steps allows 10 s of looper time for both rows to appear.
        waitUntil(() -> list.getAdapter().getItemCount() == 2, 100);
        assertEquals(Arrays.asList("Near", "Far"), texts(list, R.id.tv_device_name));
        assertEquals(Arrays.asList(A, B), texts(list, R.id.tv_device_address));
        assertEquals(Arrays.asList("-45 dBm", "-70 dBm"), texts(list, R.id.tv_rssi));

        far.stopAdvertising();
        // the screen stamps merges with the real clock; Far's last one came at most a 500 ms merge before
        long stop = System.currentTimeMillis();
        // Real time has to pass here, not only looper time, because the stamps come from the
        // system clock. The cap of 600 steps also bounds the loop.
        waitUntil(() -> System.currentTimeMillis() - stop >= 8500, 600);
        // Far must still be listed 8.5 s after it went silent, and then gone within the next 30 s
        // of steps.
        assertEquals(2, list.getAdapter().getItemCount());
        waitUntil(() -> list.getAdapter().getItemCount() == 1, 300);
        assertEquals(Collections.singletonList("Near"), texts(list, R.id.tv_device_name));
        near.stopAdvertising(); // none left advertising: the list still ages out, to the empty layer
        waitUntil(() -> list.getAdapter().getItemCount() == 0, 700);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_lay).getVisibility());
        // Pausing and stopping ends the screen before the next test.
        controller.pause().stop();
    }

    @Test
    public void batchUpgradesBothDevicesWithAHex16() throws Exception {
        TestFiles.write(folder, "fw.hex16", TestFiles.hex(partitions));
        // Both devices must be listed before their rows can be tapped.
        ScanActivity activity = scanScreen(2);
        shadowOf(activity).clickMenuItem(R.id.item_request_connection_priority);
        Dialog priority = ShadowDialog.getLatestDialog();
        ((RadioButton) priority.findViewById(R.id.rb_high)).setChecked(true);
        priority.findViewById(R.id.tv_submit).performClick();
        submit(activity, "fw.hex16", "Near", "Far");

        waitUntil(() -> shown.contains(app.getString(R.string.upgrade_completed)), 200);
        // Because the watcher records every text the operate line took, this checks intermediate
        // progress as well as the final value.
        assertTrue(shown.containsAll(Arrays.asList("Writing data: 34%", "Writing data: 100%")));
        assertEquals(app.getString(R.string.upgrade_completed), ShadowToast.getTextOfLatestToast());
        // The test expects the list to be emptied once both devices succeed.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_device)).getAdapter().getItemCount());
        assertImage(partitions, near);
        assertImage(partitions, far);
        List<String> log = texts(activity.findViewById(R.id.rv_log), R.id.tv_log_content);
        assertTrue(log.containsAll(Arrays.asList(A + " Upgrade succeeded", B + " Upgrade succeeded")));
        // This address is A with its last byte raised by one, 0x50 to 0x51; the test expects the
        // first GATT opened on it to carry the high priority.
        BluetoothDevice ota = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:51");
        assertEquals(BluetoothGatt.CONNECTION_PRIORITY_HIGH, shadowOf(shadowOf(ota).getBluetoothGatts().get(0)).getConnectionPriority());
    }

    @Test
    public void aVersionCheckSetInTheDialogHoldsAfterARestart() throws Exception {
        TestFiles.write(folder, "fw.bin", TestFiles.bytes(100));
        // The check is set through the dialog only on the first start. On the second start it must
        // come from what was saved, after app.onCreate runs again.
        for (int start = 0; start < 2; start++) {
            ScanActivity activity = scanScreen(2);
            if (start == 0) {
                shadowOf(activity).clickMenuItem(R.id.item_version_check);
                Dialog version = ShadowDialog.getLatestDialog();
                ((EditText) version.findViewById(R.id.et_version)).setText("v1.2.3.4"); // not hex: still checked
                version.findViewById(R.id.tv_submit).performClick();
            }
            submit(activity, "fw.bin", "Near");

            waitUntil(() -> shown.contains(app.getString(R.string.upgrade_completed)), 200);
            // Both starts must refuse the device for its version yet still reach the completed
            // text.
            assertTrue(shown.contains("Firmware version 00000000 does not match: the device cannot be upgraded"));
            app.onCreate(); // the app starts again with the saved check
        }
        assertEquals("V1.2.3.4", EasySP.getString(OtaApp.VERSION_CHECK, ""));
        // Zero upgrades over both starts shows the check blocked each attempt.
        assertEquals(0, near.upgrades());
    }

    @Test
    public void batchCountsFailedDevicesAndStillCompletes() throws Exception {
        // One 300-byte partition at 0x1000 gives a single record-04 group for page 0x0000.
        Map<Long, byte[]> one = Collections.singletonMap(0x1000L, TestFiles.bytes(300));
        TestFiles.write(folder, "fw.hexe16", TestFiles.hex(one));
        // Far is already started with KEY and is switched to the wrong key, so its key check fails
        // while Near's passes.
        far.key(WRONG_KEY);
        // Mid, at -60 dBm, drops its link at the partition step, which makes a second kind of
        // failure in the same batch.
        FakeOtaDevice mid = new FakeOtaDevice("Mid", "C0:11:22:33:44:70", -60).key(KEY).dropLinkAt(OTACore.OP_PARTITION).start();
        ScanActivity activity = scanScreen(3);
        shadowOf(activity).clickMenuItem(R.id.item_setting_key);
        Dialog key = ShadowDialog.getLatestDialog();
        ((EditText) key.findViewById(R.id.et_key)).setText(KEY);
        key.findViewById(R.id.tv_submit).performClick();
        submit(activity, "fw.hexe16", "Near", "Mid", "Far");

        waitUntil(() -> shown.contains(app.getString(R.string.upgrade_completed)), 200);
        // An extra second of idling gives a repeated completion time to show up before the count
        // of one is checked.
        TestEnv.idle(1000);
        assertEquals(1, Collections.frequency(shown, app.getString(R.string.upgrade_completed)));
        // Failed devices stay in the list, and their address view shows the failure text in place
        // of the address.
        assertEquals(new HashSet<>(Arrays.asList("Key check failed: 8501", "The device disconnected")),
                new HashSet<>(texts(activity.findViewById(R.id.rv_device), R.id.tv_device_address)));
        assertImage(one, near);
        // Neither failed device may record an upgrade.
        assertEquals(0, far.upgrades() + mid.upgrades());
    }

    @Test
    public void pressureTestAlternatesFilesAndCountsFailures() throws Exception {
        // a.hex16 and c.hexe16 hold the same partitions; b.bin holds 500 plain bytes.
        TestFiles.write(folder, "a.hex16", TestFiles.hex(partitions));
        TestFiles.write(folder, "b.bin", TestFiles.bytes(500));
        TestFiles.write(folder, "c.hexe16", TestFiles.hex(partitions));
        PressureOtaActivity activity = Robolectric.buildActivity(PressureOtaActivity.class).setup().get();
        addFile(activity, "a.hex16");
        addFile(activity, "b.bin");
        activity.findViewById(R.id.lay_device).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.rv_device);
        waitUntil(() -> devices.getAdapter().getItemCount() == 2, 20);
        assertEquals(Arrays.asList("Near", "Far"), texts(devices, R.id.tv_device_name));
        // Tapping Near's row picks it as the device, and the address line then shows A.
        tap(devices, R.id.tv_device_name, "Near", R.id.item_device);
        assertEquals(A, text(activity, R.id.tv_device_address));
        String scanned = app.getString(R.string.the_target_device_has_been_scanned);

        List<String> info = runRound(activity, 3);
        assertEquals("Success rate 100.00%, failure rate 0.00%", text(activity, R.id.tv_rate_info));
        for (int run = 1; run <= 3; run++) {
            // The expected file index is (run + 1) % 2, which gives 0, 1, 0 for runs 1 to 3, so
            // the runs alternate a.hex16, b.bin, a.hex16.
            assertTrue(info.toString(), line(info, "Run " + run + ": OTA starts with file " + (run + 1) % 2));
        }
        assertEquals(2, Collections.frequency(info, scanned + A));
        // Formatting the path string with an empty argument gives its prefix. Cutting that many
        // characters from the last info line leaves the log path, which relies on the path coming
        // at the end.
        String saved = info.get(info.size() - 1).substring(app.getString(R.string.The_log_file_is_saved_in_path, "").length());
        assertTrue(new String(Files.readAllBytes(new File(saved).toPath())).contains("This round of testing is over"));
        assertEquals(3, near.upgrades());
        // Run 3 used a.hex16, so Near must end up holding those partitions.
        assertImage(partitions, near);

        // a second round with the same device, the encrypted file only and a wrong key
        activity.findViewById(R.id.btn_delete_all).performClick();
        // Confirming the alert removes both files before the encrypted one is added alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling with no delay runs the tasks the deletion posted.
        TestEnv.idle(0);
        addFile(activity, "c.hexe16");
        // Adding the encrypted file is expected to open the key dialog, so it is read as the
        // latest dialog.
        Dialog key = ShadowDialog.getLatestDialog();
        ((EditText) key.findViewById(R.id.et_key)).setText(WRONG_KEY);
        key.findViewById(R.id.tv_submit).performClick();
        info = runRound(activity, 2);
        assertEquals("Success rate 0.00%, failure rate 100.00%", text(activity, R.id.tv_rate_info));
        // The second round is expected to scan A raised by one (:51) and to fail both runs on the
        // key.
        assertTrue(info.toString(), info.containsAll(Arrays.asList("Run 1: upgrade failed, Key check failed: 8501",
                scanned + "C0:11:22:33:44:51", "Run 2: upgrade failed, Key check failed: 8501")));
        // The count stays at 3, so the failed runs added no upgrades.
        assertEquals(3, near.upgrades());
    }

    @Test
    public void pressureDevicePickScansWhenBluetoothWasTurnedOnOutsideTheApp() throws Exception {
        ReflectionHelpers.setStaticField(PressureOtaActivity.class, "mScanner", null); // a new process
        // Bluetooth is off while the screen is built and is turned on only afterwards.
        TestEnv.bluetooth(false);
        PressureOtaActivity activity = Robolectric.buildActivity(PressureOtaActivity.class).setup().get();
        TestEnv.bluetooth(true); // from the quick settings, not the app's prompt
        activity.findViewById(R.id.lay_device).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.rv_device);
        // The pick dialog must still list both devices.
        waitUntil(() -> devices.getAdapter().getItemCount() == 2, 20);
    }

    /** Opens the scan screen, records its operate line in `shown` and waits until `devices` are listed. */
    private ScanActivity scanScreen(int devices) throws InterruptedException {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Clearing `shown` means each scan-screen start, such as each loop pass in the version
        // test, is checked only on its own texts.
        shown.clear();
        ((TextView) activity.findViewById(R.id.tv_operate_info)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on every setText, so intermediate values are kept as well as
                // the last one.
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        RecyclerView list = activity.findViewById(R.id.rv_device);
        waitUntil(() -> list.getAdapter().getItemCount() == devices, 100);
        return activity;
    }

    /** Taps the devices' rows, picks the file in the file dialog and confirms the submit dialog. */
    private static void submit(Activity activity, String file, String... names) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_device);
        // Each name is found by its text, so the order of the taps does not depend on where the
        // rows sit in the list.
        for (String name : names) tap(list, R.id.tv_device_name, name, R.id.item_device);
        activity.findViewById(R.id.btn_select_file).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_file), R.id.tv_file_name, file, R.id.lay_content);
        activity.findViewById(R.id.btn_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm text must count exactly the devices tapped, for example 3 for Near, Mid and
        // Far.
        assertEquals(names.length + " devices are selected. Start the upgrade?", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_submit).performClick();
    }

    private static void addFile(Activity activity, String name) {
        activity.findViewById(R.id.btn_add_file).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rv_file), R.id.tv_file_name, name, R.id.lay_content);
    }

    /** Starts `runs` runs and waits for the saved log; returns the info lines. */
    private List<String> runRound(Activity activity, int runs) throws Exception {
        ((EditText) activity.findViewById(R.id.et_num)).setText(String.valueOf(runs));
        activity.findViewById(R.id.btn_start_test).performClick();
        RecyclerView info = activity.findViewById(R.id.rv_info);
        // The round is done when a line starts with the saved-path prefix; up to 400 steps, or 40
        // s of looper time, are allowed.
        waitUntil(() -> line(texts(info, R.id.tv_info), app.getString(R.string.The_log_file_is_saved_in_path, "")), 400);
        return texts(info, R.id.tv_info);
    }

    private static boolean line(List<String> lines, String prefix) {
        // Returns on the first line that starts with the prefix, and false for an empty list.
        for (String line : lines) if (line.startsWith(prefix)) return true;
        return false;
    }

    private static void tap(RecyclerView list, int textId, String text, int clickId) {
        // Idling first lets pending list updates and dialog layout finish before the rows are
        // read.
        TestEnv.idle(100);
        int position = texts(list, textId).indexOf(text);
        assertTrue(text, position >= 0);
        // The click goes to the list's own laid-out row at that position, not to the fresh holder
        // that texts() binds.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(clickId).performClick();
    }

    /** The text of view `id` in every row of the list, bound through the list's adapter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<String> texts(RecyclerView list, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            texts.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Idles the main looper in 100 ms steps with short real pauses, for the screens' timer and file threads. */
    private static void waitUntil(BooleanSupplier condition, int maxSteps) throws InterruptedException {
        // Each step advances the main looper 100 ms and then sleeps 20 ms of real time. The loop
        // stops early once the condition holds.
        for (int i = 0; i < maxSteps && !condition.getAsBoolean(); i++) {
            TestEnv.idle(100);
            Thread.sleep(20);
        }
        // Reaching maxSteps without the condition fails the test here.
        assertTrue(condition.getAsBoolean());
    }

    private static void assertImage(Map<Long, byte[]> expected, FakeOtaDevice device) {
        // The device must hold exactly the expected addresses, and then the same bytes at each
        // one.
        assertEquals(expected.keySet(), device.image().keySet());
        for (Long address : expected.keySet()) assertArrayEquals(expected.get(address), device.image().get(address));
    }
}

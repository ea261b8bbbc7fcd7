/*
 * Exercises the main scan screen under Robolectric. It covers the permission and switch prompts,
 * the scan result filters and the settings dialogs opened from the toolbar menu. It also covers
 * the upgrade file list with swipe-to-delete, importing a file opened from another app, the log
 * drawer and the double back press. start() prepares the phone with TestEnv.ready and creates the
 * screen; menu() clicks a toolbar item and returns the newest dialog; result() builds scan results
 * from raw advertising bytes; listed() waits for buffered results to reach the list.
 */
package com.galnodor.ota.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galnodor.ota.OtaApp;
import com.galnodor.ota.R;
import com.galnodor.ota.TestEnv;
import com.galnodor.ota.ui.test.PressureOtaActivity;
import com.galnodor.ota.utils.EasySP;
import com.galnodor.otalib.model.DataType;
import com.galnodor.otalib.model.LogType;
import com.galnodor.otalib.model.PhyLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private Application app;

    private ScanActivity start() {
        app = TestEnv.ready();
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Runs the work the screen posts to the main looper during creation.
        TestEnv.idle(0);
        return activity;
    }

    private String text(int id) {
        return app.getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the latest dialog even when the item opens none, so callers that only check toasts
     * or preferences ignore the result.
     */
    private static Dialog menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        TestEnv.idle(0);
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static ScanResult result(String mac, String name, int rssi) {
        // A flags AD structure: length 2, then type 0x01 and its value.
        byte[] bytes = {2, 0x01, 0x06};
        if (name != null) {
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            // A name adds a Complete Local Name structure (type 0x09) whose length byte counts the
            // type plus the name. For "Far" this gives 8 bytes in all, with length byte 4.
            bytes = Arrays.copyOf(bytes, 5 + n.length);
            bytes[3] = (byte) (n.length + 1);
            bytes[4] = 0x09;
            System.arraycopy(n, 0, bytes, 5, n.length);
        }
        // The default adapter's getRemoteDevice builds the device for the address, and the
        // timestamp is the current elapsed time.
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac),
                ScanRecord.parseFromBytes(bytes), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** Waits for the 500 ms merge of the buffered scan results and returns the number listed. */
    private static int listed(ScanActivity activity) throws InterruptedException {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.rv_device)).getAdapter();
        // Polls up to 60 times at 50 ms, about 3 s, returning as soon as any row appears. When
        // every result is filtered out, it waits the full time and returns 0.
        for (int i = 0; i < 60 && adapter.getItemCount() == 0; i++) {
            Thread.sleep(50);
            TestEnv.idle(0);
        }
        return adapter.getItemCount();
    }

    @Test
    public void promptLayerShowsTheFirstMissingPermissionOrSwitch() {
        // Uses the bare application without TestEnv.ready, so all permissions are missing and
        // Bluetooth and location start off.
        app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(false);
        TestEnv.bluetooth(false);
        TestEnv.idle(0);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity activity = controller.get();
        // Lists the prompt layers in the order the screen checks them, each paired with the change
        // that clears it.
        int[] layers = {R.id.request_bluetooth_connect_lay, R.id.request_bluetooth_scan_lay,
                R.id.enable_bluetooth_lay, R.id.request_location_lay, R.id.enable_location_lay};
        Runnable[] fixes = {
                () -> shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT),
                () -> shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN),
                () -> TestEnv.bluetooth(true),
                () -> shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION),
                () -> shadowOf(location).setLocationEnabled(true)};
        // At each step only the first unresolved layer is visible, and after the last fix none is;
        // pause and resume make the screen check again. Granting only fine location is enough to
        // clear the location request.
        for (int step = 0; step <= layers.length; step++) {
            for (int i = 0; i < layers.length; i++) {
                assertEquals(step + "/" + i, step == i, activity.findViewById(layers[i]).getVisibility() == View.VISIBLE);
            }
            if (step < layers.length) {
                fixes[step].run();
                controller.pause().resume();
            }
        }
        // Once all prompts clear, the status label reads stop. The adapter notification with this
        // code then brings back the enable-Bluetooth layer and the search label.
        assertEquals(text(R.string.stop), ((TextView) activity.findViewById(R.id.tv_scan_status)).getText().toString());
        activity.bleAdapterNotify(10001, "Bluetooth is off");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enable_bluetooth_lay).getVisibility());
        assertEquals(text(R.string.search), ((TextView) activity.findViewById(R.id.tv_scan_status)).getText().toString());
    }

    @Test
    public void rssiAndEmptyNameFiltersDropScanResults() throws Exception {
        ScanActivity activity = start();
        Dialog sheet = menu(activity, R.id.item_filter_rssi);
        SeekBar seekBar = sheet.findViewById(R.id.sb_rssi);
        // setProgress from code doesn't call onStopTrackingTouch, so the test calls it as a user
        // release would.
        seekBar.setProgress(70);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        click(sheet, R.id.tv_submit);
        assertTrue(EasySP.getBoolean(OtaApp.FILTER_RSSI_FLAG, false));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_filter_rssi).isChecked());
        // At progress 70, the -75 dBm result is dropped and the -65 dBm one is listed.
        activity.onScanResult(result("00:11:22:33:44:01", "Far", -75));
        activity.onScanResult(result("00:11:22:33:44:02", "Near", -65));
        assertEquals(1, listed(activity));

        // Clicking the checked item again turns the filter off, resets the stored value to 100 and
        // shows a toast.
        menu(activity, R.id.item_filter_rssi);
        assertFalse(EasySP.getBoolean(OtaApp.FILTER_RSSI_FLAG, true));
        assertEquals(100, EasySP.getInt(OtaApp.FILTER_RSSI_VALUE, 0));
        assertEquals(text(R.string.example_cancel_filtering_rssi), toast());

        // The empty-name filter toggles on with a toast, and a second click turns it off.
        menu(activity, R.id.item_filter_null);
        assertEquals(text(R.string.filters_empty_device_names), toast());
        activity.onScanResult(result("00:11:22:33:44:03", null, -50));
        activity.onScanResult(result("00:11:22:33:44:04", "Named", -90));
        assertEquals(1, listed(activity));
        menu(activity, R.id.item_filter_null);
        assertFalse(EasySP.getBoolean(OtaApp.FILTER_NULL_FLAG, true));
    }

    @Test
    public void priorityVersionAndKeyDialogsCheckAndSave() {
        ScanActivity activity = start();
        // The high-priority button stores 1, and the toast names the chosen interval.
        Dialog sheet = menu(activity, R.id.item_request_connection_priority);
        ((RadioButton) sheet.findViewById(R.id.rb_high)).setChecked(true);
        click(sheet, R.id.tv_submit);
        assertEquals(1, EasySP.getInt(OtaApp.CONNECTION_PRIORITY_VALUE, 0));
        assertEquals(String.format(text(R.string.the_connection_interval_is_value), text(R.string.priority_high)), toast());

        Dialog version = menu(activity, R.id.item_version_check);
        EditText field = version.findViewById(R.id.et_version);
        // Pairs empty input, seven characters and eight characters with the toast each must raise;
        // only the eight-character entry closes the dialog.
        String[][] inputs = {{"", text(R.string.pleaseEnterTheVersionNumber)},
                {"abcdefg", text(R.string.pleaseEnterTheFullVersionNumber)},
                {"abcdefgh", text(R.string.settingTheVersionNumberIsSuccessful)}};
        for (String[] input : inputs) {
            field.setText(input[0]);
            click(version, R.id.tv_submit);
            assertEquals(input[1], toast());
        }
        assertFalse(version.isShowing());
        // The saved version is uppercased and reopening the dialog shows it; tv_clear then stores
        // an empty string.
        assertEquals("ABCDEFGH", EasySP.getString(OtaApp.VERSION_CHECK, ""));
        version = menu(activity, R.id.item_version_check);
        assertEquals("ABCDEFGH", ((EditText) version.findViewById(R.id.et_version)).getText().toString());
        click(version, R.id.tv_clear);
        assertEquals("", EasySP.getString(OtaApp.VERSION_CHECK, null));

        Dialog key = menu(activity, R.id.item_setting_key);
        ((EditText) key.findViewById(R.id.et_key)).setText("0123456789abcdef0123456789abcde");
        click(key, R.id.tv_submit);
        assertEquals(text(R.string.the_key_data_length_is_insufficient), toast());
        assertTrue(key.isShowing());
        ((EditText) key.findViewById(R.id.et_key)).setText("0123456789abcdef0123456789abcdef");
        click(key, R.id.tv_submit);
        assertFalse(key.isShowing());
    }

    @Test
    public void menuOpensTheOtherScreens() {
        ScanActivity activity = start();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        int[] items = {R.id.item_about, R.id.item_pressure_ota, R.id.item_test};
        Class<?>[] screens = {AboutActivity.class, PressureOtaActivity.class, AutoTestOtaActivity.class};
        // Each item must start its screen; getNextStartedActivity consumes one start per call.
        for (int i = 0; i < items.length; i++) {
            menu(activity, items[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void fileDialogListsSelectsAndDeletesUpgradeFiles() throws Exception {
        ScanActivity activity = start();
        // The upgrade folder is OTA under the app's external files directory.
        File folder = new File(app.getExternalFilesDir(null), "OTA");
        for (String name : new String[]{"a.hex", "b.hexe16", "c.hexe16.bin", "notes.txt"}) {
            assertTrue(new File(folder, name).createNewFile());
        }
        activity.findViewById(R.id.btn_select_file).performClick();
        TestEnv.idle(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.rv_file);
        // Three of the four created files are expected in the list.
        assertEquals(3, list.getAdapter().getItemCount());

        // Swipes the first row left from x 300 to x 200 at its vertical middle, 100 px in all. It
        // then runs 30 frames of 16 ms with computeScroll so the settle animation ends.
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        int y = row.getTop() + row.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 280, 240, 200};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (float x : xs) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs[3], y, 0));
        for (int i = 0; i < 30; i++) {
            TestEnv.idle(16);
            list.computeScroll();
        }
        View delete = row.findViewById(R.id.tv_delete);
        // Fully open means scrolled by exactly the delete button's width.
        assertEquals(delete.getWidth(), row.getScrollX());
        // Deleting the first row removes a.hex from disk and from the list.
        delete.performClick();
        assertFalse(new File(folder, "a.hex").exists());
        assertEquals(text(R.string.successfully_deleted), toast());
        assertEquals(2, list.getAdapter().getItemCount());

        TestEnv.idle(500);
        // Tapping a row's content picks that file: the sheet closes and the name shows on the
        // screen. b.hexe16 is now the first row.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lay_content).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("b.hexe16", ((TextView) activity.findViewById(R.id.tv_operate_info)).getText().toString());
    }

    @Test
    public void fileOpenedWithTheAppLandsInTheUpgradeFolder() throws Exception {
        app = TestEnv.ready();
        // Another app's file arrives as an ACTION_VIEW content Uri, whose stream the resolver is
        // told to return.
        Uri uri = Uri.parse("content://com.example.files/document/fw.hex");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("FW".getBytes()));
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // The copy keeps the Uri's last segment as its name. The toast shows its path, and the
        // intent's data is cleared afterwards.
        File copy = new File(new File(app.getExternalFilesDir(null), "OTA"), "fw.hex");
        assertEquals("FW", new String(Files.readAllBytes(copy.toPath())));
        assertEquals(copy.getPath(), toast());
        assertNull(activity.getIntent().getData());
    }

    @Test
    public void logDrawerOpensAndSavesTheLog() throws Exception {
        ScanActivity activity = start();
        // The log menu item opens the drawer at the end edge; 40 frames of 16 ms let its slide
        // finish.
        menu(activity, R.id.tv_show_log);
        DrawerLayout drawer = activity.findViewById(R.id.lay_drawer);
        for (int i = 0; i < 40; i++) {
            TestEnv.idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        // One error entry yields one row.
        activity.onLogOutput(new PhyLog(LogType.LOG_E, DataType.OTHER, "connection lost"));
        TestEnv.idle(0);
        RecyclerView log = activity.findViewById(R.id.rv_log);
        assertEquals(1, log.getAdapter().getItemCount());

        activity.findViewById(R.id.btn_save_log).performClick();
        // Formatting the message with an empty path leaves the text before the path, so the rest
        // of the toast is the file path. This holds only while the path ends the message.
        String prefix = String.format(text(R.string.The_log_file_is_saved_in_path), "");
        // The toast may come late, so the test polls up to 100 times at 20 ms for it.
        for (int i = 0; i < 100 && (toast() == null || !toast().startsWith(prefix)); i++) {
            Thread.sleep(20);
            TestEnv.idle(0);
        }
        File file = new File(toast().substring(prefix.length()));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("connection lost"));
        // Saving adds a second entry to the log list.
        assertEquals(2, log.getAdapter().getItemCount());
    }

    @Test
    public void backTwiceFinishesEveryActivity() {
        app = TestEnv.ready();
        // An activity started before the scan screen must also finish on exit.
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ScanActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast; the second finishes the scan screen and
        // the other activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(text(R.string.press_again_to_exit_the_application), toast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(about.isFinishing());
    }
}

/*
 * Drives a Bluetooth LE over-the-air upgrade screen. Scanning is gated behind a chain of
 * permission and switch checks, and each scan result goes into a staging list. A half-second timer
 * merges that list into the displayed device list on the UI thread: it refreshes signal strength,
 * drops devices unseen for ten seconds and sorts by RSSI. The user ticks devices and picks an
 * upgrade file, and both go to the shared OTA core, along with the RSSI and empty-name filters,
 * connection priority, a version string and a key set through dialogs. Once an upgrade starts,
 * core callbacks replace the list with the core's device list and count failures. Completion is
 * reported when the remaining device count equals that failure count, and log lines stream into a
 * side drawer that can be saved to a file.
 */
package com.galnodor.ota.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galnodor.ota.OtaApp;
import com.galnodor.ota.R;
import com.galnodor.ota.adapter.FileAdapter;
import com.galnodor.ota.adapter.LogAdapter;
import com.galnodor.ota.adapter.OnItemClickListener;
import com.galnodor.ota.adapter.PhyDeviceAdapter;
import com.galnodor.ota.basic.PhyActivity;
import com.galnodor.ota.databinding.ActivityScanBinding;
import com.galnodor.ota.databinding.DialogFileBinding;
import com.galnodor.ota.databinding.DialogSettingConnectionPriorityBinding;
import com.galnodor.ota.databinding.DialogSettingKeyBinding;
import com.galnodor.ota.databinding.DialogSettingRssiBinding;
import com.galnodor.ota.databinding.DialogSettingVersionBinding;
import com.galnodor.ota.databinding.DialogSubmitBinding;
import com.galnodor.ota.ui.test.PressureOtaActivity;
import com.galnodor.ota.utils.EasySP;
import com.galnodor.ota.utils.FileUtil;
import com.galnodor.ota.utils.SizeUtils;
import com.galnodor.ota.utils.dialog.AlertDialog;
import com.galnodor.otalib.ble.OTACallback;
import com.galnodor.otalib.ble.OTACore;
import com.galnodor.otalib.model.DataType;
import com.galnodor.otalib.model.LogType;
import com.galnodor.otalib.model.PhyDevice;
import com.galnodor.otalib.model.PhyLog;
import com.galnodor.otalib.scan.PhyScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity registers itself with the OTA core as both scan callback and OTA callback, and with
 * FileUtil as file callback, so all core and file events arrive through the overrides at the
 * bottom.
 */
public class ScanActivity extends PhyActivity<ActivityScanBinding> implements OTACallback, View.OnClickListener, PhyScanCallback, OnItemClickListener, FileUtil.FileCallback {
    private static final String TAG = "ScanActivity";
    private PhyDeviceAdapter mAdapter;
    private ActivityResultLauncher<String> requestConnect;
    private ActivityResultLauncher<Intent> enableBluetooth;
    private ActivityResultLauncher<String[]> requestLocation;
    private ActivityResultLauncher<Intent> enableLocation;
    private ActivityResultLauncher<String> requestScan;
    private ActivityResultLauncher<Intent> openStorage;
    private ActivityResultLauncher<String> requestStorage;
    private ActivityResultLauncher<String> requestMediaImages;
    private Timer timer;
    private TimerTask task;
    /**
     * Backs the device adapter; rewritten by the timer merge while scanning and replaced wholesale
     * by deviceNotify during an upgrade.
     */
    private final List<PhyDevice> mList = new ArrayList<>();
    /**
     * Raw results from onScanResult pile up here until the next timer tick merges and clears them;
     * duplicates of one device are collapsed at merge time.
     */
    private final List<PhyDevice> temporaryList = new ArrayList<>();
    /**
     * Devices the user has ticked; handed to the core on submit and emptied whenever a new scan
     * starts.
     */
    private final List<PhyDevice> selectedList = new ArrayList<>();
    /**
     * Lines shown in the log drawer; the same list is written out when the log is saved.
     */
    private final List<PhyLog> logList = new ArrayList<>();
    private OTACore otaCore;
    private LogAdapter logAdapter;

    private Menu mMenu;
    private FileUtil fileUtil;
    /**
     * Time of the last back press; starts at 0, so the first press always shows the exit hint.
     */
    private long timeMillis;
    /**
     * Set on batch submit and by any device callback; blocks several menu actions and scan
     * toggling, and is cleared only when startScan actually begins scanning.
     */
    private boolean isUpgrade = false;
    /**
     * Becomes true once a file is picked in the file dialog; submit is refused until then.
     */
    private boolean isSelectFile = false;
    private AlertDialog settingVersionDialog;
    private AlertDialog settingKeyDialog;
    /**
     * Failures in the current batch, reset on submit and compared with the core's remaining device
     * count to detect completion.
     */
    private int deviceOTAFailNumber = 0;

    @Override
    protected void onRegister() {
        // Every launcher is registered here so the launch calls in startScan, checkPermission and
        // storageCheck have a contract ready; most result handlers only show a message, so the
        // user retries the action afterwards.
        requestConnect = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) showMsg(getString(R.string.you_can_turn_on_bluetooth));
            else showMsg(getString(R.string.bluetooth_cannot_be_turned_on_without_this_permission_in_android12));
        });
        enableBluetooth = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                showMsg(getString(R.string.bluetooth_turned_on));
                // Bluetooth just turned on, so the scan callback is attached now; onResume
                // attaches it only when Bluetooth is already on.
                otaCore.setPhyScanCallback(this);
            }
        });
        requestLocation = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), permissions -> {
            // Boolean.TRUE.equals treats a missing map entry as not granted; a denial shows
            // nothing.
            boolean isCoarseGranted = Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_COARSE_LOCATION));
            boolean isFineGranted = Boolean.TRUE.equals(permissions.get(Manifest.permission.ACCESS_FINE_LOCATION));
            if (isCoarseGranted && isFineGranted) {
                showMsg(getString(R.string.the_location_permission_has_been_obtained));
            }
        });
        enableLocation = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                showMsg(getString(R.string.location_opened));
            }
        });
        requestScan = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) {
                showMsg(getString(R.string.we_ready_to_start_scanning_devices));
            } else {
                showMsg(getString(R.string.android12_cannot_scan_bluetooth_without_granting_this_permission));
            }
        });
        openStorage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                // Back from the all-files settings page: only if the switch is now on does the
                // chain continue to the version-specific permission, whose grant opens the file
                // dialog through the launchers below.
                if (isStorageManager()) {
                    showMsg(getString(R.string.the_external_storage_management_switch_has_been_enabled));
                    if (isAndroid13()) {
                        if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                            requestMediaImages.launch(Manifest.permission.READ_MEDIA_IMAGES);
                        }
                    } else {
                        if (!hasStorage()) {
                            requestStorage.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                    }
                }
            }
        });
        // Both storage launchers end the storage chain by opening the file picker once granted.
        requestStorage = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) showFileDialog();
        });
        requestMediaImages = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
            if (isGranted) showFileDialog();
        });
    }


    @Override
    protected void onCreate() {
        // 设置工具栏图标颜色
        setToolbarMoreIconCustomColor(binding.toolbar, R.color.white);
        setSupportActionBar(binding.toolbar);
        fileUtil = FileUtil.getInstance(this);
        fileUtil.createFolder();
        // The core is one app-wide instance shared with other screens, so callbacks set on it
        // later point it at this activity.
        otaCore = OtaApp.getOtaCore();
        binding.tvScanStatus.setOnClickListener(this);
        binding.btnSubmit.setOnClickListener(this);
        binding.btnSelectFile.setOnClickListener(this);
        mAdapter = new PhyDeviceAdapter(this, mList);
        mAdapter.setOnItemClickListener(this);
        ((SimpleItemAnimator) Objects.requireNonNull(binding.rvDevice.getItemAnimator())).setSupportsChangeAnimations(false);
        binding.rvDevice.setLayoutManager(new LinearLayoutManager(this));
        binding.rvDevice.setAdapter(mAdapter);
        binding.btnSaveLog.setOnClickListener(this);
        logAdapter = new LogAdapter(this, logList);
        binding.rvLog.setLayoutManager(new LinearLayoutManager(this));
        binding.rvLog.setAdapter(logAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        //处理外部分享进来的文件
        String sharingFile = fileUtil.uriToFile(getIntent().getData());
        if (sharingFile != null) {
            showMsg(sharingFile);
            getIntent().setData(null);
            if (storageCheck()) {
                return;
            }
        }
        // Callbacks are re-attached on every resume rather than once in onCreate.
        fileUtil.setFileCallback(this);
        //资源准备
        otaCore.setOtaCallback(this);
        if (isOpenBluetooth()) {
            otaCore.setPhyScanCallback(this);
        }

        // Gates run in a fixed order: connect and scan permissions (Android 12+), Bluetooth on,
        // fine location, location on. The first unmet one shows its prompt layer and returns,
        // leaving later layers as they were; with all met, scanning starts unless it is already
        // running or an upgrade is under way.
        if (isAndroid12()) {
            if (!hasBluetoothConnect()) {
                binding.requestBluetoothConnectLay.getRoot().setVisibility(View.VISIBLE);
                return;
            } else {
                binding.requestBluetoothConnectLay.getRoot().setVisibility(View.GONE);
            }
            if (!hasBluetoothScan()) {
                binding.requestBluetoothScanLay.getRoot().setVisibility(View.VISIBLE);
                return;
            } else {
                binding.requestBluetoothScanLay.getRoot().setVisibility(View.GONE);
            }

        }
        if (!isOpenBluetooth()) {
            binding.enableBluetoothLay.getRoot().setVisibility(View.VISIBLE);
            return;
        } else {
            binding.enableBluetoothLay.getRoot().setVisibility(View.GONE);
        }
        if (!hasAccessFineLocation()) {
            binding.requestLocationLay.getRoot().setVisibility(View.VISIBLE);
            return;
        } else {
            binding.requestLocationLay.getRoot().setVisibility(View.GONE);
        }
        if (!isOpenLocation()) {
            binding.enableLocationLay.getRoot().setVisibility(View.VISIBLE);
            return;
        } else {
            binding.enableLocationLay.getRoot().setVisibility(View.GONE);
        }
        if (!otaCore.isScanning() && !isUpgrade) {
            startScan();
        }
    }

    /**
     * 自定义OverFlow按钮颜色
     *
     * @param toolbar 工具栏
     * @param colorId 自定义颜色ID
     */
    public static void setToolbarMoreIconCustomColor(Toolbar toolbar, int colorId) {
        if (toolbar != null) {
            // SRC_ATOP keeps the overflow icon's shape and alpha but paints it in colorId; a null
            // toolbar or missing drawable leaves the icon unchanged.
            final Drawable drawable = ContextCompat.getDrawable(toolbar.getContext(), R.drawable.abc_ic_menu_overflow_material);
            if (drawable != null) {
                drawable.setColorFilter(ContextCompat.getColor(toolbar.getContext(), colorId), PorterDuff.Mode.SRC_ATOP);
                toolbar.setOverflowIcon(drawable);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu = menu;
        // Check states come from preferences; the RSSI item's title shows the stored threshold
        // (default 100) only while that filter is on.
        mMenu.findItem(R.id.item_filter_rssi).setChecked(EasySP.getBoolean(OtaApp.FILTER_RSSI_FLAG, false));
        if (EasySP.getBoolean(OtaApp.FILTER_RSSI_FLAG, false)) {
            mMenu.findItem(R.id.item_filter_rssi).setTitle(String.format(Locale.getDefault(), getString(R.string.filtering_rssi_value), EasySP.getInt(OtaApp.FILTER_RSSI_VALUE, 100)));
        }
        mMenu.findItem(R.id.item_filter_null).setChecked(EasySP.getBoolean(OtaApp.FILTER_NULL_FLAG, false));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.item_about) {
            // During an upgrade the about, test and filter items show a message and return false;
            // the other items still work.
            if (isUpgrade) {
                showMsg(getString(R.string.upgrading));
                return false;
            }
            jumpActivity(AboutActivity.class);
        } else if (item.getItemId() == R.id.item_test) {
            if (isUpgrade) {
                showMsg(getString(R.string.upgrading));
                return false;
            }
            // checkPermission returns true when it had to launch a request, so the test screen
            // opens only once every check passes.
            if (!checkPermission()) {
                stopScan();
                jumpActivity(AutoTestOtaActivity.class);
            }
        } else if (item.getItemId() == R.id.item_filter_rssi) {
            if (isUpgrade) {
                showMsg(getString(R.string.upgrading));
                return false;
            }
            // Turning the RSSI filter off resets its flag and value to 100 and restarts the scan
            // so the list is rebuilt without it; turning it on goes through the dialog, which sets
            // the flag only on submit.
            if (EasySP.getBoolean(OtaApp.FILTER_RSSI_FLAG, false)) {
                stopScan();
                EasySP.putBoolean(OtaApp.FILTER_RSSI_FLAG, false);
                mMenu.findItem(R.id.item_filter_rssi).setChecked(false);
                EasySP.putInt(OtaApp.FILTER_RSSI_VALUE, 100);
                showMsg(getString(R.string.example_cancel_filtering_rssi));
                if (!otaCore.isScanning()) {
                    startScan();
                }
            } else {
                showSettingRssi();
            }

        } else if (item.getItemId() == R.id.item_filter_null) {
            if (isUpgrade) {
                showMsg(getString(R.string.upgrading));
                return false;
            }
            // The scan is stopped before the flag flips and restarted after, and startScan clears
            // all lists, so devices kept under the old rule disappear.
            stopScan();

            EasySP.putBoolean(OtaApp.FILTER_NULL_FLAG, !EasySP.getBoolean(OtaApp.FILTER_NULL_FLAG, false));
            mMenu.findItem(R.id.item_filter_null).setChecked(EasySP.getBoolean(OtaApp.FILTER_NULL_FLAG, false));
            showMsg(getString(EasySP.getBoolean(OtaApp.FILTER_NULL_FLAG, false) ? R.string.filters_empty_device_names : R.string.a_device_with_an_empty_device_name_is_reserved));
            if (!otaCore.isScanning()) {
                startScan();
            }
        } else if (item.getItemId() == R.id.item_request_connection_priority) {
            showSettingConnectionPriority();
        } else if (item.getItemId() == R.id.item_version_check) {
            showVersionDialog();
        } else if (item.getItemId() == R.id.tv_show_log) {
            if (binding.layDrawer.isDrawerOpen(Gravity.END)) {
                binding.layDrawer.closeDrawers();
            } else {
                binding.layDrawer.openDrawer(Gravity.END);
            }
        } else if (item.getItemId() == R.id.item_pressure_ota) {
            jumpActivity(PressureOtaActivity.class);
        } else if (item.getItemId() == R.id.item_setting_key) {
            showSettingKeyDialog();
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_scan_status) {
            // While an upgrade runs, toggling is blocked unless every device left in the core's
            // list has failed. For example, with 3 devices of which 1 succeeded and was removed
            // and 2 failed, size 2 equals 2 failures and the toggle is allowed.
            if (isUpgrade && otaCore.getDevices().size() != deviceOTAFailNumber) {
                showMsg(getString(R.string.upgrading));
                return;
            }
            if (otaCore.isScanning()) {
                stopScan();
            } else {
                startScan();
            }
        } else if (v.getId() == R.id.btn_select_file) {
            //显示相关路径下的文件
            showFileDialog();
        } else if (v.getId() == R.id.btn_submit) {
            if (!isSelectFile) {
                showMsg(getString(R.string.please_select_the_upgrade_file));
                // The prompt appears both as a transient message and in the status line.
                showMessage(getString(R.string.please_select_the_upgrade_file));
                return;
            }
            showSubmitDialog();
        } else if (v.getId() == R.id.btn_save_log) {
            // The log file is written by FileUtil; success comes back through generateFileSuccess.
            fileUtil.generateUpgradeLogFile(logList);
        }
    }

    /**
     * 开始扫描设备
     */
    private void startScan() {
        // Same order as the onResume gates, but here the first unmet condition launches its
        // request instead of showing a layer; the result handlers do not start scanning, so the
        // user taps again.
        if (isAndroid12()) {
            if (!hasBluetoothConnect()) {
                requestConnect.launch(Manifest.permission.BLUETOOTH_CONNECT);
                return;
            }
            if (!hasBluetoothScan()) {
                requestScan.launch(Manifest.permission.BLUETOOTH_SCAN);
                return;
            }
        }
        if (!isOpenBluetooth()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBluetooth.launch(intent);
            return;
        }
        if (!hasAccessFineLocation()) {
            requestLocation.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            return;
        }
        if (!isOpenLocation()) {
            enableLocation.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return;
        }
        //正式开始扫描设备
        isUpgrade = false;
        //清空列表
        mList.clear();
        temporaryList.clear();
        selectedList.clear();
        mAdapter.notifyDataSetChanged();
        otaCore.startScan();
        binding.tvScanStatus.setText(R.string.stop);
        binding.tvOperateInfo.setText(R.string.start_scanning_device);
        // A new Timer and task are built on each start because a cancelled Timer cannot schedule
        // again; the task fires at once and then every 500 ms.
        initTimer();
        if (timer != null) {
            timer.schedule(task, 0, 500);
        }
    }

    /**
     * 停止扫描设备
     */
    private void stopScan() {
        // Cancels the timer, so results arriving after the last tick stay in temporaryList until
        // the next startScan clears it; the null check covers a stop before any start.
        otaCore.stopScan();
        binding.tvScanStatus.setText(R.string.search);
        binding.tvOperateInfo.setText(R.string.scanning_devices_has_stopped_procedure);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 创建定时器处理设备列表
     */
    private void initTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the merge is posted to the UI
                // thread where mList and the adapter are touched, and the staging list is cleared
                // in the same runnable right after merging.
                runOnUiThread(() -> {
                    handleDeviceList(temporaryList);
                    temporaryList.clear();
                });
            }
        };
    }


    /**
     * 处理设备列表---> 去除过时的设备类
     */
    private void handleDeviceList(List<PhyDevice> temporaryList) {
        // One timestamp is used for every update and for the expiry test. An unknown device is
        // copied into a new PhyDevice stamped with it; a known one gets its RSSI and time
        // refreshed.
        long currentTimeStamp = System.currentTimeMillis();
        for (int j = 0; j < temporaryList.size(); j++) {
            PhyDevice temporaryDevice = temporaryList.get(j);
            int index = findIndex(temporaryDevice, mList);
            if (index == -1) {
                mList.add(new PhyDevice(temporaryDevice.getRealName(), temporaryDevice.getMacAddress(), temporaryDevice.getRssi(), currentTimeStamp, temporaryDevice.getDevice(), temporaryDevice.isBonded()));
            } else {
                mList.get(index).setRssi(temporaryDevice.getRssi());
                mList.get(index).setLastUpdateDate(currentTimeStamp);
            }
        }
        //超过10秒没有更新的设备从列表移除
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (currentTimeStamp - 10 * 1000L > mList.get(i).getLastUpdateDate()) {
                mList.remove(i);
            }
        }
        //根据rssi从高到低排序
        Collections.sort(mList, (objectA, objectB) -> objectB.getRssi() - objectA.getRssi());
        binding.emptyLay.getRoot().setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        // Returns the adapter to scan mode after an upgrade view.
        mAdapter.setUpgrade(false);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * rssi过滤设置
     */
    private void showSettingRssi() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        DialogSettingRssiBinding rssiBinding = DialogSettingRssiBinding.inflate(getLayoutInflater());
        rssiBinding.sbRssi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress holds the threshold's magnitude and the label shows it negated, e.g.
                // progress 70 reads "-70 dBm".
                rssiBinding.tvRssi.setText(String.format(Locale.getDefault(), "-%d dBm", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is saved as soon as the user lets go, before submit; cancel overwrites
                // it back to 100.
                EasySP.putInt(OtaApp.FILTER_RSSI_VALUE, seekBar.getProgress());
            }
        });
        int progress = EasySP.getInt(OtaApp.FILTER_RSSI_VALUE, 100);
        rssiBinding.sbRssi.setProgress(progress);
        rssiBinding.tvRssi.setText(String.format("-%s dBm", progress));
        // Cancel resets both value and flag, so closing the dialog leaves filtering off.
        rssiBinding.tvCancel.setOnClickListener(v -> {
            EasySP.putInt(OtaApp.FILTER_RSSI_VALUE, 100);
            EasySP.putBoolean(OtaApp.FILTER_RSSI_FLAG, false);
            dialog.dismiss();
        });
        rssiBinding.tvSubmit.setOnClickListener(v -> {
            // Submit stops scanning, turns the filter on with the value saved by the seek bar,
            // shows it in the menu title and restarts scanning so the list starts over under the
            // new threshold.
            stopScan();
            EasySP.putBoolean(OtaApp.FILTER_RSSI_FLAG, true);
            mMenu.findItem(R.id.item_filter_rssi).setChecked(true);
            int value = EasySP.getInt(OtaApp.FILTER_RSSI_VALUE, 100);
            showMsg(String.format(Locale.getDefault(), getString(R.string.filtering_rssi_value), value) + "dBm");
            mMenu.findItem(R.id.item_filter_rssi).setTitle(String.format(Locale.getDefault(), getString(R.string.filtering_rssi_value), value));
            if (!otaCore.isScanning()) {
                startScan();
            }
            dialog.dismiss();
        });
        dialog.setContentView(rssiBinding.getRoot());
        dialog.show();
    }

    /**
     * 连接间隔选择
     */
    private void showSettingConnectionPriority() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        // This local binding shadows the activity's field, so the names below refer to the
        // dialog's views.
        DialogSettingConnectionPriorityBinding binding = DialogSettingConnectionPriorityBinding.inflate(getLayoutInflater());

        // Stored codes 0 to 3 map to the four radio buttons, with 0, the default, meaning no
        // priority set; any other stored value leaves none checked.
        int priority = EasySP.getInt(OtaApp.CONNECTION_PRIORITY_VALUE, 0);
        switch (priority) {
            case 0:
                binding.rbNoSetting.setChecked(true);
                break;
            case 1:
                binding.rbHigh.setChecked(true);
                break;
            case 2:
                binding.rbBalanced.setChecked(true);
                break;
            case 3:
                binding.rbLowPower.setChecked(true);
                break;
        }
        binding.tvCancel.setOnClickListener(v -> dialog.dismiss());
        binding.tvSubmit.setOnClickListener(v -> {
            switch (binding.rgConnectionPriority.getCheckedRadioButtonId()) {
                case R.id.rb_no_setting:
                    EasySP.putInt(OtaApp.CONNECTION_PRIORITY_VALUE, 0);
                    showMsg(getString(R.string.the_connection_interval_is_not_set));
                    break;
                case R.id.rb_high:
                    EasySP.putInt(OtaApp.CONNECTION_PRIORITY_VALUE, 1);
                    showMsg(String.format(Locale.getDefault(), getString(R.string.the_connection_interval_is_value), binding.rbHigh.getText()));
                    break;
                case R.id.rb_balanced:
                    EasySP.putInt(OtaApp.CONNECTION_PRIORITY_VALUE, 2);
                    showMsg(String.format(Locale.getDefault(), getString(R.string.the_connection_interval_is_value), binding.rbBalanced.getText()));
                    break;
                case R.id.rb_low_power:
                    EasySP.putInt(OtaApp.CONNECTION_PRIORITY_VALUE, 3);
                    showMsg(String.format(Locale.getDefault(), getString(R.string.the_connection_interval_is_value), binding.rbLowPower.getText()));
                    break;
            }
            // The stored code is re-sent to the core even when no button matched, in which case
            // the earlier value is sent unchanged.
            otaCore.setConnectionPriority(EasySP.getInt(OtaApp.CONNECTION_PRIORITY_VALUE, 0));
            dialog.dismiss();
        });
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    /**
     * 测试OTA权限验证
     */
    private boolean checkPermission() {
        //权限验证
        if (!hasAccessFineLocation()) {
            // Returns true as soon as one request is launched and false only when location,
            // storage, Bluetooth and Android 12 permissions are all in place; unlike startScan it
            // checks location first and never checks the location switch.
            requestLocation.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            return true;
        }
        if (storageCheck()) return true;
        if (!isOpenBluetooth()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBluetooth.launch(intent);
            return true;
        }
        if (isAndroid12()) {
            if (!hasBluetoothConnect()) {
                requestConnect.launch(Manifest.permission.BLUETOOTH_CONNECT);
                return true;
            }
            if (!hasBluetoothScan()) {
                requestScan.launch(Manifest.permission.BLUETOOTH_SCAN);
                return true;
            }
        }
        return false;
    }

    /**
     * 升级文件选择列表
     */
    private void showFileDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        DialogFileBinding binding = DialogFileBinding.inflate(getLayoutInflater());
        // Files listed come from FileUtil.loadingFile; the dialog only picks or deletes them.
        List<File> fileList = FileUtil.loadingFile(this);
        FileAdapter fileAdapter = new FileAdapter(fileList);
        fileAdapter.setOnItemClickListener((view, position) -> {
            String path = fileList.get(position).getPath();
            // this.binding reaches the activity's view because the local binding names the
            // dialog's.
            this.binding.tvOperateInfo.setText(fileList.get(position).getName());
            // The chosen path goes to the core, and isSelectFile then unlocks submit.
            otaCore.selectFile(path);
            isSelectFile = true;
            dialog.dismiss();
        });
        fileAdapter.setOnItemChildClickListener((view, position) -> {
            File file = fileList.get(position);
            // Only regular files are deleted, and a row leaves the list only when the delete
            // succeeded; removing and notifying at the same position keeps the adapter in step.
            if (file.isFile()) {
                boolean isDelete = file.delete();
                if (isDelete) {
                    fileList.remove(position);
                    fileAdapter.notifyItemRemoved(position);
                    showMsg(getString(R.string.successfully_deleted));
                } else {
                    showMsg(getString(R.string.deletion_failure));
                }
            }
        });
        binding.rvFile.setLayoutManager(new LinearLayoutManager(this));
        binding.rvFile.setAdapter(fileAdapter);
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    /**
     * 版本号验证弹框
     */
    @SuppressLint("SetTextI18n")
    public void showVersionDialog() {
        DialogSettingVersionBinding settingVersionBinding = DialogSettingVersionBinding.inflate(LayoutInflater.from(this));
        // AllCaps uppercases typed letters; the field starts with the stored version (empty if
        // none).
        settingVersionBinding.etVersion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        settingVersionBinding.etVersion.setText(EasySP.getString(OtaApp.VERSION_CHECK, ""));
        // Kept in a field so the click lambdas, built before create returns, can dismiss their own
        // dialog.
        settingVersionDialog = new AlertDialog.Builder(this)
                .addDefaultAnimation()
                .setContentView(settingVersionBinding.getRoot())
                .setCancelable(true)
                .setWidthAndHeight(SizeUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnClickListener(R.id.iv_clear, view -> {
                    settingVersionBinding.etVersion.setText("");
                    settingVersionBinding.ivClear.setVisibility(View.GONE);
                })
                .setOnClickListener(R.id.tv_clear, view -> {
                    // Clears the version in preferences and in the core together, so neither keeps
                    // the old value.
                    EasySP.putString(OtaApp.VERSION_CHECK, "");
                    otaCore.setSlbVersion("");
                    showMsg(getString(R.string.versionNumberCleared));
                    settingVersionDialog.dismiss();
                })
                .setOnClickListener(R.id.tv_cancel, view -> settingVersionDialog.dismiss())
                .setOnClickListener(R.id.tv_submit, view -> {
                    // Input is trimmed, then must be non-empty and exactly 8 characters; an
                    // accepted value is both stored and passed to the core.
                    String version = settingVersionBinding.etVersion.getText().toString().trim();
                    if (version.isEmpty()) {
                        showMsg(getString(R.string.pleaseEnterTheVersionNumber));
                        return;
                    }
                    if (version.length() != 8) {
                        showMsg(getString(R.string.pleaseEnterTheFullVersionNumber));
                        return;
                    }
                    EasySP.putString(OtaApp.VERSION_CHECK, version);
                    otaCore.setSlbVersion(version);
                    showMsg(getString(R.string.settingTheVersionNumberIsSuccessful));
                    settingVersionDialog.dismiss();
                })
                .create();
        settingVersionBinding.etVersion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    settingVersionBinding.ivClear.setVisibility(View.VISIBLE);
                } else {
                    settingVersionBinding.ivClear.setVisibility(View.GONE);
                }
                // The counter tracks length against the required 8, e.g. "3/8" after three
                // characters.
                settingVersionBinding.tvNum.setText(String.format(Locale.getDefault(), "%d/8", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        settingVersionDialog.show();
    }

    /**
     * 设置密钥
     */
    @SuppressLint("SetTextI18n")
    public void showSettingKeyDialog() {
        DialogSettingKeyBinding settingKeyBinding = DialogSettingKeyBinding.inflate(LayoutInflater.from(this));
        settingKeyDialog = new AlertDialog.Builder(this)
                .addDefaultAnimation()
                .setContentView(settingKeyBinding.getRoot())
                .setCancelable(true)
                .setWidthAndHeight(SizeUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnClickListener(R.id.iv_clear, view -> {
                    settingKeyBinding.etKey.setText("");
                    settingKeyBinding.ivClear.setVisibility(View.GONE);
                })
                .setOnClickListener(R.id.tv_cancel, view -> settingKeyDialog.dismiss())
                .setOnClickListener(R.id.tv_submit, view -> {
                    // Unlike the version, the key is not trimmed and not saved to preferences;
                    // only exactly 32 characters reach the core.
                    String key = settingKeyBinding.etKey.getText().toString();
                    if (key.length() != 32) {
                        showMsg(getString(R.string.the_key_data_length_is_insufficient));
                        return;
                    }
                    otaCore.setKey(key);
                    settingKeyDialog.dismiss();
                })
                .create();
        settingKeyBinding.etKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    settingKeyBinding.ivClear.setVisibility(View.VISIBLE);
                } else {
                    settingKeyBinding.ivClear.setVisibility(View.GONE);
                }
                // The counter shows progress toward the required 32 characters.
                settingKeyBinding.tvNum.setText(String.format(Locale.getDefault(), "%d/32", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        settingKeyDialog.show();
    }

    /**
     * 批量升级提交确认弹框
     */
    private void showSubmitDialog() {
        DialogSubmitBinding binding = DialogSubmitBinding.inflate(LayoutInflater.from(this));
        // With nothing selected, the confirm button and its divider are hidden so only cancel
        // remains; the content line shows the selected count.
        binding.tvSubmit.setVisibility(selectedList.isEmpty()? View.GONE:View.VISIBLE);
        binding.view1.setVisibility(selectedList.isEmpty()? View.GONE:View.VISIBLE);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .addDefaultAnimation()
                .setContentView(binding.getRoot())
                .setCancelable(true)
                .setText(R.id.tv_content, String.format(Locale.getDefault(), getString(R.string.devices_are_selected), selectedList.size()))
                .setWidthAndHeight(SizeUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT)
                .create();
        dialog.setOnClickListener(R.id.tv_submit, v -> {
            dialog.dismiss();
            // Confirm enters upgrade mode and zeroes the failure count before the selection goes
            // to the core, so the completion check starts fresh for this batch.
            isUpgrade = true;
            //清空升级失败数量
            deviceOTAFailNumber = 0;
            otaCore.selectDevices(selectedList);
        });
        dialog.setOnClickListener(R.id.tv_cancel, v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * 接收到扫描到的设备
     */
    @Override
    public void onScanResult(ScanResult result) {
        if (EasySP.getBoolean(OtaApp.FILTER_RSSI_FLAG, false)) {
            // The threshold is stored as a positive magnitude and negated here; with 80 stored, a
            // result at -85 dBm is dropped and one at -80 dBm is kept.
            int rssi = -EasySP.getInt(OtaApp.FILTER_RSSI_VALUE, 100);
            if (result.getRssi() < rssi) {
                return;
            }
        }
        if (EasySP.getBoolean(OtaApp.FILTER_NULL_FLAG, false)) {
            // A missing scan record, a missing name or an empty name all count as nameless.
            if (result.getScanRecord() == null || result.getScanRecord().getDeviceName() == null || result.getScanRecord().getDeviceName().isEmpty()) {
                return;
            }
        }
        // Survivors only go to the staging list; the timer merge dedups them by MAC address.
        temporaryList.add(new PhyDevice(result));
    }

    @Override
    public void onItemClick(View view, int position) {
        // A tap flips the row's selection flag, adds the device if it is not yet in selectedList,
        // and removes it when it is there and now unselected.
        PhyDevice device = mList.get(position);
        device.setSelect(!device.isSelect());
        int index = findIndex(device, selectedList);
        if (index == -1) {
            selectedList.add(device);
        } else if (!device.isSelect()) {
            selectedList.remove(index);
        }
        // Stopping the scan also cancels the timer, so rows stop re-sorting and expiring while the
        // user picks.
        stopScan();
        mAdapter.notifyDataSetChanged();
    }

    private int findIndex(PhyDevice device, List<PhyDevice> list) {
        // Compares the device's MAC string with each entry's BluetoothDevice address and returns
        // the first matching position, or -1 when none match or the list is empty.
        int index = 0;
        for (PhyDevice temporaryDevice : list) {
            if (device.getMacAddress().equals(temporaryDevice.getDevice().getAddress())) {
                return index;
            }
            index++;
        }
        return -1;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Scanning stops whenever the screen leaves view; onResume restarts it once every gate
        // passes again.
        stopScan();
    }

    /**
     * 存储权限判断
     */
    private boolean storageCheck() {
        //sd文件管理权限
        if (isAndroid11() && !isStorageManager()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            openStorage.launch(intent);
            return true;
        } else {
            if (isAndroid13()) {
                if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                    requestMediaImages.launch(Manifest.permission.READ_MEDIA_IMAGES);
                    return true;
                }
            } else {
                if (!hasStorage()) {
                    requestStorage.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 在2秒内再次按下返回键，则退出应用
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first press stores its time and shows a hint; a second press within 2000 ms
            // exits. Both paths return false without calling super for the back key.
            if ((System.currentTimeMillis() - timeMillis) > 2000) {
                showMsg(getString(R.string.press_again_to_exit_the_application));
                timeMillis = System.currentTimeMillis();
            } else {
                exitTheProgram();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void showMessage(String msg) {
        // Posted to the UI thread because OTA callbacks call it as well as click handlers.
        runOnUiThread(() -> binding.tvOperateInfo.setText(msg));
    }


    /**
     * OTA回调
     */
    @Override
    public void bleAdapterNotify(int code, String msg) {
        showMessage(msg);
        // Bluetooth or location turned off shows its prompt layer and stops scanning. Turned on hides
        // it with INVISIBLE, which keeps its space, unlike the GONE used in onResume.
        if (code == OTACore.BLUETOOTH_OFF) {
            binding.enableBluetoothLay.getRoot().setVisibility(View.VISIBLE);
            stopScan();
        } else if (code == OTACore.BLUETOOTH_ON) {
            binding.enableBluetoothLay.getRoot().setVisibility(View.INVISIBLE);
        } else if (code == OTACore.LOCATION_OFF) {
            binding.enableLocationLay.getRoot().setVisibility(View.VISIBLE);
            stopScan();
        } else if (code == OTACore.LOCATION_ON) {
            binding.enableLocationLay.getRoot().setVisibility(View.INVISIBLE);
        } else if (code == 10005) {
            Log.d(TAG, "升级文件中的芯片型号和版本号: " + msg);
        }
    }

    /**
     * 判断设备升级状态是否全部完成
     */
    private void checkOTAComplete() {
        // Runs on the UI thread. With 3 devices where 1 fails and 2 succeed and are removed, the
        // size falls to 1, which equals the failure count, so completion is shown.
        runOnUiThread(() -> {
            if (otaCore.getDevices().size() == deviceOTAFailNumber) {
                showMsg(getString(R.string.upgrade_completed));
                showMessage(getString(R.string.upgrade_completed));
            }
        });
    }


    @Override
    public void deviceNotify(int code, String msg, PhyDevice otaDevice) {
        // Any device event forces upgrade mode; a failure is counted, while a success removes the
        // device through the list getDevices returns.
        isUpgrade = true;
        showMessage(otaDevice.getOtaMsg());
        if (code == OTACore.FAILED) {
            Log.d(TAG, otaDevice.getMacAddress() + "此设备无法升级！");
            deviceOTAFailNumber++;
            checkOTAComplete();
        } else if (code == OTACore.SUCCEEDED) {
            Log.d(TAG, otaDevice.getMacAddress() + "此设备升级完成！");
            //升级列表移除已完成的设备
            otaCore.getDevices().remove(otaDevice);
            checkOTAComplete();
        }
        // The shown list is then replaced by the core's current devices, and the adapter switches
        // to upgrade display.
        runOnUiThread(() -> {
            mList.clear();
            mList.addAll(otaCore.getDevices());
            mAdapter.setUpgrade(isUpgrade);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onLogOutput(PhyLog log) {
        runOnUiThread(() -> {
            // Each line is appended at the end and the drawer scrolls to it.
            logList.add(log);
            logAdapter.notifyItemInserted(logAdapter.getItemCount() - 1);
            binding.rvLog.smoothScrollToPosition(logAdapter.getItemCount() - 1);
        });
    }

    @Override
    public void generateFileSuccess(File file) {
        runOnUiThread(() -> {
            showMsg(String.format(Locale.getDefault(), getString(R.string.The_log_file_is_saved_in_path), file.getPath()));
            // The saved path is shown as a message and added to the log as an info line.
            logList.add(new PhyLog(LogType.LOG_I, DataType.OTHER, String.format(Locale.getDefault(), getString(R.string.The_log_file_is_saved_in_path), file.getPath())));
            logAdapter.notifyItemInserted(logAdapter.getItemCount() - 1);
            binding.rvLog.smoothScrollToPosition(logAdapter.getItemCount() - 1);
        });
    }

}

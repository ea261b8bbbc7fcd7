/*
 * Runs a stress test that repeatedly upgrades one chosen BLE device over the air, switching
 * between up to two upgrade files from run to run. The user adds files through a bottom sheet,
 * where encrypted files also need a 32-character key. The user then picks a device from a live
 * scan, enters a run count and starts. The first run hands the chosen device straight to the
 * shared OTACore, which reports back through deviceNotify. Each success or failure calls nextOTA,
 * which picks the next file and rescans until the device shows up again, and scanCallback then
 * starts the next upgrade. The run counters and isTesting are shared by onClick, deviceNotify and
 * nextOTA, and the log lines in infoList are saved automatically when a round ends.
 */
package com.galnodor.ota.ui.test;

import static android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
import static android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
import static com.galnodor.ota.utils.EasyDate.getMinutesAndSecondsMillisecondDelimiter;
import static com.galnodor.ota.utils.EasyDate.getTimestamp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galnodor.ota.OtaApp;
import com.galnodor.ota.R;
import com.galnodor.ota.adapter.FileAdapter;
import com.galnodor.ota.basic.PhyActivity;
import com.galnodor.ota.databinding.ActivityPressureOtaBinding;
import com.galnodor.ota.databinding.DialogDeviceBinding;
import com.galnodor.ota.databinding.DialogFileBinding;
import com.galnodor.ota.databinding.DialogSettingKeyBinding;
import com.galnodor.ota.utils.EasyDate;
import com.galnodor.ota.utils.FileUtil;
import com.galnodor.ota.utils.SizeUtils;
import com.galnodor.ota.utils.dialog.AlertDialog;
import com.galnodor.otalib.ble.OTACallback;
import com.galnodor.otalib.ble.OTACore;
import com.galnodor.otalib.model.PhyDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * 代码压测
 *
 */
public class PressureOtaActivity extends PhyActivity<ActivityPressureOtaBinding> implements View.OnClickListener, OTACallback, FileUtil.FileCallback {
    /**
     * The app-wide OTA engine. This activity registers itself as its callback in onCreate and
     * detaches again in finishPage, so the shared core does not keep calling into a finished page.
     */
    private OTACore otaCore;
    /**
     * Creates the log folder and writes log files; it reports each written file back through
     * generateFileSuccess.
     */
    private FileUtil fileUtil;
    private PressureInfoAdapter infoAdapter;
    /**
     * changeItem on this adapter receives the index of the file in use for the current run, and -1
     * when the round is over.
     */
    private TestFileAdapter useFileAdapter;
    /**
     * 当前可使用的文件列表
     */
    private final List<TestFile> useFileList = new ArrayList<>();
    /**
     * 最多使用的文件数量
     */
    private final int maxUseFileNum = 2;

    /**
     * 查找到的设备列表
     */
    private final List<PhyDevice> phyDeviceList = new ArrayList<>();
    /**
     * Log lines for the current round. They are shown in rvInfo and written by
     * generateTestLogFile, appended only through addInfo on the UI thread, and cleared when a new
     * test starts.
     */
    private final List<String> infoList = new ArrayList<>();
    /**
     * 测试目标
     */
    private PhyDevice phyDevice = null;
    /**
     * 设备列表对话弹窗相关
     */
    private DialogDeviceBinding deviceBinding;
    /**
     * True while the device picker is open. scanCallback then fills phyDeviceList instead of
     * searching for resultDevice. The picker's cancel listener sets it back to false.
     */
    private boolean isChoiceDevice;
    /**
     * 蓝牙扫描器
     */
    private static BluetoothLeScanner mScanner;
    /**
     * 当前使用文件下标 默认0
     */
    private int currentIndex = 0;
    /**
     * 进行测试次数
     */
    private int num, totalNum, currentNum = 0;
    /**
     * Counted per report in deviceNotify and reset in nextOTA when the round ends. calculateRate
     * divides them by totalNum, not by the runs finished so far, so mid-round rates are shares of
     * the whole round: 3 successes out of totalNum 10 show as 30.00%.
     */
    private int successNum = 0, failureNum = 0;
    /**
     * 测测试 true 还没有结束 false 测试完成
     */
    private boolean isTesting;
    /**
     * 扫描是否打开 true 打开 false 关闭
     */
    private boolean isScanning = false;
    /**
     * Kept as a field so the button lambdas, built inside the same builder chain, can dismiss the
     * dialog.
     */
    private AlertDialog settingKeyDialog;

    /**
     * Registers every launcher that checkFilePermission and checkBluetoothPermission launch.
     * registerForActivityResult must be called before the activity reaches STARTED, so the check
     * methods only launch launchers that already exist.
     */
    @Override
    protected void onRegister() {
        // 申请权限
        requestConnect = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> showMsg(getString(result ?
                R.string.you_can_turn_on_bluetooth : R.string.bluetooth_cannot_be_turned_on_without_this_permission_in_android12)));
        // 打开蓝牙
        enableBluetooth = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // Only a confirmed enable refreshes the static scanner. On refusal nothing changes,
            // and the user has to tap the device row again, which repeats the checks.
            if (result.getResultCode() == Activity.RESULT_OK) {
                showMsg(getString(R.string.bluetooth_turned_on));
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                // startScan also fetches the scanner, when Bluetooth was turned on outside the app.
                mScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
            }
        });
        // 申请位置权限
        requestLocation = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result ->
        {
            // Either value can be null if that permission is missing from the result map, and
            // Boolean.TRUE.equals treats null as not granted. A denial shows nothing and requests
            // nothing again.
            Boolean coarseLocationPermission = result.get(Manifest.permission.ACCESS_COARSE_LOCATION);
            Boolean fineLocationPermission = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
            if (Boolean.TRUE.equals(coarseLocationPermission) && Boolean.TRUE.equals(fineLocationPermission)) {
                showMsg(getString(R.string.the_location_permission_has_been_obtained));
            }
        });
        // 打开位置权限
        enableLocation = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                showMsg(getString(R.string.location_opened));
            }
        });
        // 申请蓝牙扫描权限
        requestScan = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            showMsg(getString(result ? R.string.we_ready_to_start_scanning_devices : R.string.bluetooth_cannot_be_turned_on_without_this_permission_in_android12));
        });
        openStorage = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // The result code alone does not show that the all-files switch was turned on, so
            // isStorageManager is checked again.
            if (result.getResultCode() == Activity.RESULT_OK && isStorageManager()) {
                showMsg(getString(R.string.the_external_storage_management_switch_has_been_enabled));
            }
        });
        // A grant opens the file picker at once. A refusal does nothing.
        requestStorage = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                showFileDialog();
            }
        });
        requestMediaImages = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                showFileDialog();
            }
        });
    }

    @Override
    protected void onCreate() {
        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        otaCore = OtaApp.getOtaCore();
        // OTACore is shared through OtaApp, so this registration replaces any earlier callback
        // until finishPage sets it to null.
        otaCore.setOtaCallback(this);
        fileUtil = FileUtil.getInstance(this);
        fileUtil.createFolder();
        fileUtil.setFileCallback(this);
        // A scanner can only be taken while the adapter is on. Otherwise mScanner stays as it was
        // until the enable result or startScan fetches it.
        if (isOpenBluetooth()) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            mScanner = bluetoothManager.getAdapter().getBluetoothLeScanner();
        }
        binding.toolbar.setNavigationOnClickListener(v -> pageBack());
        binding.btnAddFile.setOnClickListener(this);
        binding.btnDeleteAll.setOnClickListener(this);
        binding.layDevice.setOnClickListener(this);
        binding.btnStartTest.setOnClickListener(this);
        // Saving is possible at any time, including during a test, because this listener does not
        // go through the isTesting guard in onClick.
        binding.btnSaveLog.setOnClickListener(v -> fileUtil.generateTestLogFile(infoList));
        infoAdapter = new PressureInfoAdapter(infoList);
        binding.rvInfo.setLayoutManager(new LinearLayoutManager(this));
        binding.rvInfo.setAdapter(infoAdapter);
        useFileAdapter = new TestFileAdapter(useFileList);
        binding.rvUseFile.setLayoutManager(new LinearLayoutManager(this));
        binding.rvUseFile.setAdapter(useFileAdapter);
    }

    /**
     * 页面返回
     */
    private void pageBack() {
        // During a test, leaving needs confirmation through showCancel. Otherwise the page closes
        // at once.
        if (isTesting) {
            // 当前测试中是否退出界面
            showCancel();
        } else {
            // 结束页面
            finishPage();
        }
    }

    /**
     * 结束页面
     */
    private void finishPage() {
        // Stops the scan with the same callback object that started it, resets the round state and
        // files, detaches from the shared core and calls init on it before closing.
        if (isScanning) {
            mScanner.stopScan(scanCallback);
        }
        totalNum = 0;
        currentNum = 0;
        isTesting = false;
        phyDevice = null;
        useFileList.clear();
        otaCore.setOtaCallback(null);
        otaCore.init();
        finish();
    }

    /**
     * 显示：测试中退出页面
     */
    private void showCancel() {
        // Confirming leaves through finishPage, which stops scanning and resets the shared core.
        // Cancelling keeps the test running.
        new android.app.AlertDialog.Builder(this)
                .setMessage(R.string.testing_underway_are_you_sure_you_want_to_quit)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    finishPage();
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
    }

    /**
     * 显示删除选择的文件弹窗
     */
    private void showDeleteAllFile() {
        new android.app.AlertDialog.Builder(this)
                .setMessage(R.string.whether_to_delete_all_added_upgrade_files)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    // notifyDataSetChanged is used because every row goes at once. currentIndex is
                    // not reset here because selectFile computes it again before each run.
                    useFileList.clear();
                    useFileAdapter.notifyDataSetChanged();
                    binding.btnDeleteAll.setVisibility(View.GONE);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
    }

    @Override
    public void onClick(View v) {
        // Blocks every button routed through this listener while a test runs. The toolbar and the
        // save-log button have their own listeners and stay active.
        if (isTesting) {
            showMsg(getString(R.string.perform_this_operation_after_the_test_is_complete));
            return;
        }
        switch (v.getId()) {
            case R.id.btn_add_file:
                // checkFilePermission returns true when it has just launched a request. Only when
                // nothing is missing are the two-file limit checked and the picker opened.
                if (!checkFilePermission()) {
                    if (useFileList.size() >= maxUseFileNum) {
                        showMsg(getString(R.string.the_number_of_files_in_use_exceeds_the_maximum_procedure));
                        return;
                    }
                    showFileDialog();
                }
                break;
            case R.id.btn_delete_all:
                showDeleteAllFile();
                break;
            case R.id.lay_device:
                // Same pattern for Bluetooth. The scan restarts over an emptied list so the picker
                // shows only devices advertising now, and isChoiceDevice sends results to the
                // picker.
                if (!checkBluetoothPermission()) {
                    if (isScanning) stopScan();
                    phyDeviceList.clear();
                    startScan();
                    isChoiceDevice = true;
                    showScanDeviceDialog();
                }
                break;
            case R.id.btn_start_test:
                if (useFileList.isEmpty()) {
                    showMsg(getString(R.string.please_select_the_upgrade_file));
                    return;
                }
                if (phyDevice == null) {
                    showMsg(getString(R.string.please_select_upgrade_device));
                    return;
                }
                // Checked in order: files, then device, then a count. Each failed check shows a
                // message and leaves nothing changed.
                String nums = Objects.requireNonNull(binding.etNum.getText()).toString().trim();
                if (nums.isEmpty()) {
                    showMsg(getString(R.string.please_enter_the_number_of_tests));
                    return;
                }
                num = Integer.parseInt(nums);
                if (num <= 0) {
                    showMsg(getString(R.string.the_number_of_tests_must_be_greater_than_zero));
                    return;
                }
                // totalNum stays fixed for the round, while num counts down in nextOTA and is
                // shown back in etNum.
                totalNum = num;
                isTesting = true;
                if (!infoList.isEmpty()) {
                    infoList.clear();
                    infoAdapter.notifyDataSetChanged();
                }
                // The file is chosen before currentNum is incremented, so with two files the first
                // run uses index 0. Across runs 1, 2 and 3, currentNum is 0, 1 and 2 at selection,
                // giving indexes 0, 1, 0.
                selectFile();
                currentNum += 1;
                binding.btnStartTest.requestFocus();
                binding.btnStartTest.setText(R.string.in_the_tests);
                binding.btnStartTest.setEnabled(false);
                binding.etNum.setEnabled(false);
                binding.tvRateInfo.setText(String.format(getString(R.string.success_failure_rate),
                        calculateRate(totalNum, successNum), calculateRate(totalNum, failureNum)));

                // startTime for the first run. Later runs reset it in scanCallback just before
                // startUpgrade.
                startTime = System.currentTimeMillis();
                addInfo(String.format(Locale.getDefault(), getString(R.string.time_ota_start_file), currentNum, currentIndex, getMinutesAndSecondsMillisecondDelimiter()));
                // The first run upgrades the device picked in the dialog directly. Every later run
                // first finds the device again through the scan that nextOTA starts.
                List<PhyDevice> devices = new ArrayList<>();
                devices.add(phyDevice);
                otaCore.setDevices(devices);
                otaCore.startUpgrade();
                break;
        }
    }

    /**
     * Returns true when it launched a settings screen or a permission request, so the caller stops
     * and the user taps again. From Android 11 the all-files switch is checked first, and once it
     * is on, the media or storage permission is still checked.
     */
    private boolean checkFilePermission() {
        if (isAndroid11() && !isStorageManager()) {
            // Android 11 及以上如果没有申请动态加载权限 则打开APP所有文件权限管理
            Intent intent = new Intent(ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + getPackageName()));
            openStorage.launch(intent);
            return true;
        }
        if (isAndroid13()) {
            // Android 13 及以上如果没有申请动态加载权限
            if (!hasPermission(Manifest.permission.READ_MEDIA_IMAGES)) {
                requestMediaImages.launch(Manifest.permission.READ_MEDIA_IMAGES);
                return true;
            }
        } else {
            // 其他版本如果没有申请动态加载权限 则申请内存读写权限
            if (!hasStorage()) {
                requestStorage.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks run one at a time: location permission, Bluetooth on, location services on, then
     * connect and scan permissions on Android 12 and above. Each launch returns at once, so
     * reaching the next check takes another tap. The method returns false only when every check
     * passes.
     */
    private boolean checkBluetoothPermission() {
        if (!hasAccessFineLocation()) {
            requestLocation.launch(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            return true;
        }
        if (!isOpenBluetooth()) {
            enableBluetooth.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return true;
        }
        if (!isOpenLocation()) {
            enableLocation.launch(new Intent(ACTION_LOCATION_SOURCE_SETTINGS));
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
     * 选择文件弹窗
     */
    private void showFileDialog() {
        // Lists the candidate files from FileUtil.loadingFile in a bottom sheet. Tapping one adds
        // it to useFileList, or opens the key dialog for an encrypted file.
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        DialogFileBinding binding = DialogFileBinding.inflate(getLayoutInflater());
        List<File> files = FileUtil.loadingFile(this);
        FileAdapter adapter = new FileAdapter(files);
        adapter.setOnItemClickListener((v, position) -> {
            File currentFile = files.get(position);
            // Only the first entry is compared, by name and ignoring case. With a.bin already
            // added, picking A.BIN is rejected.
            if (!useFileList.isEmpty() && useFileList.get(0).getUpgradeFile().getName().equalsIgnoreCase(currentFile.getName())) {
                showMsg(getString(R.string.please_do_not_add_duplicate_files));
                return;
            }
            // Encrypted files go to the key dialog and are added there. This sheet stays open
            // because dismiss is skipped.
            if (currentFile.getName().endsWith(".hexe16") || currentFile.getName().endsWith(".hexe16.bin")) {
                showSettingKeyDialog(currentFile);
                return;
            }
            useFileList.add(new TestFile(currentFile));
            useFileAdapter.notifyItemInserted(useFileList.size() - 1);
            this.binding.btnDeleteAll.setVisibility(View.VISIBLE);
            dialog.dismiss();
        });
        binding.rvFile.setLayoutManager(new LinearLayoutManager(this));
        binding.rvFile.setAdapter(adapter);
        dialog.setContentView(binding.getRoot());
        dialog.show();
    }

    /**
     * 选择文件
     */
    private void selectFile() {
        // With exactly maxUseFileNum files, the index follows currentNum modulo 2 and alternates.
        // With one file it is always 0.
        if (useFileList.size() == maxUseFileNum) {
            currentIndex = currentNum % maxUseFileNum;
        } else {
            currentIndex = 0;
        }
        useFileAdapter.changeItem(currentIndex);
        parseFile(useFileList.get(currentIndex));
    }

    /**
     * 解析文件
     *
     * @param testFile 测试文件
     */
    private void parseFile(TestFile testFile) {
        // The file is passed to the core before its key is set. A name ending in .hexe16.bin
        // passes both suffix checks below, so it gets its key and is also tested for an empty SLB
        // file. The empty-file message does not stop the run.
        otaCore.selectFile(testFile.getUpgradeFile().getPath());
        if (testFile.getUpgradeFile().getName().endsWith(".hexe16") || testFile.getUpgradeFile().getName().endsWith(".hexe16.bin")) {
            if (testFile.getKey() != null) {
                otaCore.setKey(testFile.getKey());
            }
        }
        if (testFile.getUpgradeFile().getName().endsWith(".bin") && otaCore.getSLBFile() == null) {
            showMsg(getString(R.string.the_upgrade_file_is_empty));
        }
    }

    /**
     * 设备列表弹窗
     */
    private void showScanDeviceDialog() {
        // A new adapter is built over the shared phyDeviceList each time the picker opens. Picking
        // a device stores it in phyDevice and calls cancel, which runs the cancel listener below.
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogStyle);
        deviceBinding = DialogDeviceBinding.inflate(getLayoutInflater());
        phyDevicePressureAdapter = new PhyDevicePressureAdapter(this, phyDeviceList);
        deviceBinding.rvDevice.setLayoutManager(new LinearLayoutManager(this));
        phyDevicePressureAdapter.setOnItemClickListener((v, position) -> {
            phyDevice = phyDeviceList.get(position);
            binding.tvDeviceName.setText(phyDevice.getRealName());
            binding.tvDeviceAddress.setText(phyDevice.getMacAddress());
            binding.tvStatus.setText(R.string.reselect);
            dialog.cancel();
        });
        // Shown while scanning. stopScan hides it through deviceBinding.
        deviceBinding.pbScanLoading.setVisibility(View.VISIBLE);
        deviceBinding.rvDevice.setAdapter(phyDevicePressureAdapter);
        dialog.setContentView(deviceBinding.getRoot());
        // Runs both after a pick and when the user dismisses the sheet. It ends picker mode and
        // stops the scan.
        dialog.setOnCancelListener(dialogInterface -> {
            isChoiceDevice = false;
            if (isScanning) stopScan();
        });
        dialog.show();
    }

    /**
     * 显示设置加密文件密钥
     *
     * @param currentFile 选中的文件
     */
    public void showSettingKeyDialog(File currentFile) {
        // The local binding hides the activity's binding field, which is why the submit handler
        // reaches it through PressureOtaActivity.this.
        DialogSettingKeyBinding binding = DialogSettingKeyBinding.inflate(LayoutInflater.from(this));
        settingKeyDialog = new AlertDialog.Builder(this)
                .addDefaultAnimation() //默认弹窗动画
                .setContentView(binding.getRoot())
                .setCancelable(true)
                .setWidthAndHeight(SizeUtils.dp2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnClickListener(R.id.iv_clear, v -> {
                    binding.etKey.setText("");
                    binding.ivClear.setVisibility(View.GONE);
                })
                .setOnClickListener(R.id.tv_cancel, v -> {
                    settingKeyDialog.dismiss();
                })
                .setOnClickListener(R.id.tv_submit, v -> {
                    String key = binding.etKey.getText().toString();
                    if (key.isEmpty()) {
                        showMsg(getString(R.string.please_enter_the_key));
                        return;
                    }
                    // The key must be exactly 32 characters. A 31- or 33-character key gets the
                    // same message and is not added.
                    if (key.length() != 32) {
                        showMsg(getString(R.string.the_key_data_length_is_insufficient));
                        return;
                    }
                    // The key is stored on the TestFile and passed to the core in parseFile each
                    // time that file is used.
                    useFileList.add(new TestFile(currentFile, key));
                    useFileAdapter.notifyItemInserted(useFileList.size() - 1);
                    PressureOtaActivity.this.binding.btnDeleteAll.setVisibility(View.VISIBLE);
                    settingKeyDialog.dismiss();
                })
                .create();

        binding.etKey.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text. The counter below shows the
                // current length against 32, for example "12/32".
                if (s.length() > 0) {
                    binding.ivClear.setVisibility(View.VISIBLE);
                } else {
                    binding.ivClear.setVisibility(View.GONE);
                }
                binding.tvNum.setText(String.format(Locale.getDefault(), "%d/32", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        settingKeyDialog.show();
    }

    /**
     * Compares the scanned device's address with each stored entry's BluetoothDevice address. It
     * returns the position in the list as last sorted, or -1 when there is no match.
     */
    private int findIndex(PhyDevice phyDevice, List<PhyDevice> phyDeviceList) {
        int index = 0;
        for (PhyDevice device : phyDeviceList) {
            if (phyDevice.getMacAddress().equals(device.getDevice().getAddress())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    private long startTime;

    /**
     * Called by OTACore. Counters change on the calling thread and all view work is posted with
     * runOnUiThread. A version mismatch only moves currentNum to totalNum and does not call
     * nextOTA itself.
     */
    @Override
    public void deviceNotify(int status, String msg, PhyDevice phyDevice) {
        if (status == OTACore.VERSION_MISMATCH) {
            // 无需继续测试，直接结束本轮
            currentNum = totalNum;
            runOnUiThread(() -> {
                addInfo("直接结束，没有测试下去必要！");
                binding.tvStatus.setText(phyDevice.getOtaMsg());
            });
        } else if (status == OTACore.PROGRESS) {
            // 显示状态信息
            runOnUiThread(() -> binding.tvStatus.setText(msg));
        } else if (status == OTACore.FAILED) {
            // 升级失败
            failureNum += 1;
            // Kept so scanCallback can recognise this device by its addresses when it shows up
            // again for the next run.
            this.resultDevice = phyDevice;
            runOnUiThread(() -> {
                addInfo(String.format(Locale.getDefault(), getString(R.string.no_time_upgrade_failed), currentNum, resultDevice.getOtaMsg()));
                nextOTA();
            });
        } else if (status == OTACore.SUCCEEDED) {
            // 升级成功
            successNum += 1;
            resultDevice = phyDevice;
            runOnUiThread(() -> {
                binding.tvStatus.setText(R.string.upgrade_successfully_disconnected);
                // Logs the run number, the current time and the time elapsed since startTime was
                // set for this run.
                addInfo(String.format(Locale.getDefault(), getString(R.string.time_upgrade_success), currentNum, getMinutesAndSecondsMillisecondDelimiter(),
                        EasyDate.stampToDatePlus(getTimestamp() - startTime)));
                nextOTA();
            });
        } else {
            runOnUiThread(() -> binding.tvStatus.setText(phyDevice.getOtaMsg()));
        }
    }

    /**
     * 计算成功失败率
     *
     * @param totalNum 总次数
     */
    public static String calculateRate(int totalNum, int count) {
        // Multiplies the count over totalNum by 100 and prints it with two decimals in the default
        // locale, so 3 of 8 gives 37.50%, or 37,50% where a comma is the decimal mark. A totalNum
        // of 0 makes a double division, which prints NaN or Infinity instead of throwing.
        return String.format(Locale.getDefault(), "%.2f%%", ((double) count / totalNum) * 100);
    }

    @Override
    public void bleAdapterNotify(int status, String msg) {

    }

    /**
     * 上一次升级结果对应的设备
     */
    private PhyDevice resultDevice;
    /**
     * Runs on the UI thread, posted from deviceNotify. It counts down num, updates the count and
     * rate display, then either closes the round or queues the next run. The next run's upgrade
     * starts from scanCallback, not from here.
     */
    private void nextOTA() {
        num -= 1;
        binding.etNum.setText(String.valueOf(num));
        binding.tvRateInfo.setText(String.format(getString(R.string.success_failure_rate),
                calculateRate(totalNum, successNum), calculateRate(totalNum, failureNum)));
        // currentNum counts runs already started, so the round ends with the report for run
        // totalNum. A version mismatch in deviceNotify sets currentNum to totalNum, so the next
        // success or failure report lands here.
        if (currentNum == totalNum) {
            addInfo(getString(R.string.this_round_of_testing_is_over));
            // The round's log is written automatically, and generateFileSuccess then logs the file
            // path.
            fileUtil.generateTestLogFile(infoList);
            isTesting = false;
            binding.btnStartTest.setText(R.string.start_testing);
            binding.btnStartTest.setEnabled(true);
            binding.etNum.setEnabled(true);
            num = 0;
            currentNum = 0;
            totalNum = 0;
            successNum = 0;
            failureNum = 0;
            // Clears the current-file marker once no run is active.
            useFileAdapter.changeItem(-1);
        } else {
            selectFile();
            currentNum += 1;
            addInfo(String.format(Locale.getDefault(), getString(R.string.time_ota_start_file),
                    currentNum, currentIndex, getMinutesAndSecondsMillisecondDelimiter()));
            // The scan is stopped before it is started again with the same callback. Android
            // reports an error when a scan is started with a callback that is already scanning.
            if (isScanning) stopScan();
            addInfo(getString(R.string.scanning_device));
            startScan();
        }
    }

    /**
     * Does nothing without a scanner. Otherwise it clears isScanning and hides the picker's
     * spinner if the picker has been built.
     */
    private void stopScan() {
        if (mScanner == null) return;
        isScanning = false;
        if (deviceBinding != null) deviceBinding.pbScanLoading.setVisibility(View.INVISIBLE);
        mScanner.stopScan(scanCallback);
    }

    @SuppressLint("MissingPermission")
    private void startScan() {
        // Fetches the scanner lazily. getBluetoothLeScanner gives null while Bluetooth is off, and
        // in that case no scan starts and isScanning stays false.
        if (mScanner == null) mScanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter().getBluetoothLeScanner();
        if (mScanner == null) return;
        isScanning = true;
        if (deviceBinding != null) deviceBinding.pbScanLoading.setVisibility(View.VISIBLE);
        // An empty filter list delivers every advertisement. Devices are filtered by name and
        // address in onScanResult.
        List<ScanFilter> filters = new ArrayList<>();
        ScanSettings.Builder builder = new ScanSettings.Builder();
        // From Android O, setLegacy(false) also reports extended advertisements, using the default
        // scan mode. Older versions scan in low-latency mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setLegacy(false);
            mScanner.startScan(filters, builder.build(), scanCallback);
        } else {
            mScanner.startScan(filters, builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), scanCallback);
        }
    }

    /**
     * 扫描回调
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @SuppressLint("MissingPermission")
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Advertisements without a device name are dropped, so such devices never appear in
            // the picker or count as the target.
            if (result.getScanRecord() == null || result.getScanRecord().getDeviceName() == null ||
                    result.getScanRecord().getDeviceName().isEmpty()) {
                return;
            }
            PhyDevice scannedDevice = new PhyDevice(result);
            // In picker mode, entries are unique by address. A repeat updates RSSI and time, and
            // the list is re-sorted strongest first, for example -40 before -70.
            if (isChoiceDevice) {
                int index = findIndex(scannedDevice, phyDeviceList);
                long updateTime = System.currentTimeMillis();
                if (index == -1) {
                    phyDeviceList.add(new PhyDevice(scannedDevice.getRealName(), scannedDevice.getMacAddress(), scannedDevice.getRssi(), updateTime, scannedDevice.getDevice()));
                } else {
                    phyDeviceList.get(index).setRssi(scannedDevice.getRssi());
                    phyDeviceList.get(index).setLastUpdateDate(updateTime);
                }
                Collections.sort(phyDeviceList, (o1, o2) -> o2.getRssi() - o1.getRssi());
                deviceBinding.emptyLay.getRoot().setVisibility(phyDeviceList.isEmpty() ? View.VISIBLE : View.GONE);
                phyDevicePressureAdapter.notifyDataSetChanged();
            } else {
                // In search mode, the result must match resultDevice's current address, or its
                // original address when one is recorded. Anything else is ignored.
                if (resultDevice == null) {
                    showMsg(getString(R.string.the_result_device_is_null));
                    return;
                }
                if (resultDevice.getOriginalMacAddress() == null) {
                    if (!scannedDevice.getMacAddress().equals(resultDevice.getMacAddress())) return;
                } else {
                    if (!scannedDevice.getMacAddress().equals(resultDevice.getOriginalMacAddress()) && !scannedDevice.getMacAddress().equals(resultDevice.getMacAddress())) {
                        return;
                    }
                }
                // Stopping first keeps later results from this scan from starting a second upgrade
                // of the same device.
                if (isScanning) stopScan();
                addInfo(getString(R.string.the_target_device_has_been_scanned) + scannedDevice.getMacAddress());
                List<PhyDevice> devices = new ArrayList<>();
                devices.add(scannedDevice);
                otaCore.setDevices(devices);
                // Restarts timing for this run, so the success log measures from the moment the
                // device was found again.
                startTime = System.currentTimeMillis();
                addInfo(getString(R.string.start_upgrade) + getMinutesAndSecondsMillisecondDelimiter());
                otaCore.startUpgrade();
            }
        }
    };

    /**
     * Rebuilt each time the picker opens. scanCallback refreshes it only while isChoiceDevice is
     * true.
     */
    private PhyDevicePressureAdapter phyDevicePressureAdapter;

    /**
     * All assigned in onRegister and launched by the permission checks or by the Bluetooth and
     * location enable steps.
     */
    private ActivityResultLauncher<String[]> requestLocation;
    private ActivityResultLauncher<String> requestConnect;
    private ActivityResultLauncher<Intent> enableBluetooth;
    private ActivityResultLauncher<String> requestScan;
    private ActivityResultLauncher<Intent> enableLocation;
    private ActivityResultLauncher<Intent> openStorage;
    private ActivityResultLauncher<String> requestStorage;
    private ActivityResultLauncher<String> requestMediaImages;

    /**
     * The save-log button becomes visible with the first line added.
     */
    private void addInfo(String info) {
        // Posted to the UI thread so OTA and scan callbacks can log. The new last row is inserted
        // and scrolled into view.
        runOnUiThread(() -> {
            infoList.add(info);
            binding.btnSaveLog.setVisibility(View.VISIBLE);
            infoAdapter.notifyItemInserted(infoAdapter.getItemCount() - 1);
            binding.rvInfo.scrollToPosition(infoAdapter.getItemCount() - 1);
        });
    }

    /**
     * Called by FileUtil once a log file is written. It appends the path to the on-screen log
     * after the file was written, so the saved file does not contain this line.
     */
    @Override
    public void generateFileSuccess(File file) {
        addInfo(String.format(Locale.getDefault(), getString(R.string.The_log_file_is_saved_in_path), file.getPath()));
    }

    /**
     * During a test every key press goes through pageBack's confirmation. It returns false without
     * calling super, so the default back handling does not close the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isTesting) {
            pageBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}

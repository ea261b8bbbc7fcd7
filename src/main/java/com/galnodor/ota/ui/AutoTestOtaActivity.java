/*
 * Runs an automated OTA test station driven over TCP. A server is started on open, and each
 * received message is parsed into an api name and a JSON payload. OTA_SCAN, OTA_Search, OTA_PRE
 * and OTA_START are dispatched to BLE scanning or to the shared OTACore. Scan results collect in
 * deviceList through scanCallback, and a CountDownTimer ends each scan and replies to the last
 * connected client. OTA_PRE relies on a prior scan, because requested MACs are matched against
 * deviceList before OTACore receives devices, firmware path and key. OTACore's deviceNotify
 * callbacks then report each finished device and finally send OTA_END.
 */
package com.galnodor.ota.ui;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.galnodor.ota.OtaApp;
import com.galnodor.ota.R;
import com.galnodor.ota.basic.PhyActivity;
import com.galnodor.ota.databinding.ActivityAutoTestOtaBinding;
import com.galnodor.ota.utils.FileUtil;
import com.galnodor.otalib.ble.OTACallback;
import com.galnodor.otalib.ble.OTACore;
import com.galnodor.otalib.model.PhyDevice;
import com.galnodor.tcplib.ClientCallback;
import com.galnodor.tcplib.ParseData;
import com.galnodor.tcplib.ParseUtils;
import com.galnodor.tcplib.TcpServer;
import com.galnodor.tcplib.TcpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AutoTestOtaActivity extends PhyActivity<ActivityAutoTestOtaBinding> implements View.OnClickListener, ClientCallback, OTACallback {
    private static final String TAG = "AutoTestOtaActivity";
    /**
     * Static single-thread executor, so outgoing TCP messages are sent one at a time in submission
     * order.
     */
    private static final Executor SENDER = Executors.newSingleThreadExecutor();
    /**
     * True while this class has a scan running on mScanner; it is static, as is mScanner. It
     * guards against starting a second scan and against stopping one that was never started.
     */
    private static boolean isRescanning;
    private static BluetoothLeScanner mScanner;
    private final List<PhyDevice> deviceList = new ArrayList<>();
    private final List<PhyDevice> upgradeList = new ArrayList<>();
    /**
     * Minimum RSSI a scan result must reach to be kept. OTA_SCAN sets it from the payload; search
     * and rescan reset it to -100.
     */
    private int rssi = -100;
    private CountDownTimer scanTimer;
    /**
     * Scan duration in seconds that the CountDownTimer runs for.
     */
    private int timeout = 15;
    private OTACore otaCore;
    /**
     * Text of the on-screen operation log. It is replaced by an empty buffer once it grows past
     * 20000 characters.
     */
    private StringBuffer buffer;
    /**
     * Scan mode: 0 collects devices filtered by name and RSSI; 1 looks for targetMac and answers
     * OTA_Search; 2 looks for the upgraded device again and restarts the upgrade.
     */
    private int scanType = 0;
    private String fw_name;
    private JsonObject eventJsonObject;
    private String dev_name;
    private final List<String> macList = new ArrayList<>();
    private String filePath;
    /**
     * Upgrade mode set by OTA_PRE: 1 is one device upgraded once, 2 is one device upgraded otaTime
     * times, 3 is several devices upgraded once. Any other combination keeps the previous value.
     */
    private int otaType = 1;
    private String targetName;
    private String targetMac;
    private int otaTime = 1;
    /**
     * In mode 2, counts the results recorded so far and is compared with otaTime to decide whether
     * to rescan.
     */
    private int currentTime = 0;
    /**
     * Collects per-device result objects until OTA_END is sent, after which it is reset to null.
     */
    private JsonArray upgradeResultArray;
    private TcpServer.ServerThread serverThread;
    /**
     * Address of the most recently connected client; replies are sent only while it is non-null.
     */
    private String mAddress;
    /**
     * In mode 2, the device that is searched for again after each upgrade.
     */
    private PhyDevice testPhyDevice;

    @Override
    protected void onCreate() {
        initView();
        otaCore = OtaApp.getOtaCore();
        // The OTACore instance comes from OtaApp, and this activity registers itself as its
        // callback.
        otaCore.setOtaCallback(this);
    }

    private void initView() {
        // Keeps the screen on so long unattended test runs are not interrupted by the display
        // sleeping.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        backAndFinish(binding.toolbar);
        binding.tvIp.setText(String.format(getString(R.string.ip_address_value), TcpUtils.getIp(this)));
        binding.tvStartServer.setOnClickListener(this);
        binding.tvClear.setOnClickListener(this);

        // On a newly created activity serverThread is still null, so the server starts as soon as
        // the screen opens.
        if (serverThread == null)
            startServer();

        BluetoothManager bleManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mScanner = bleManager.getAdapter().getBluetoothLeScanner();
    }

    public void startServer() {
        serverThread = TcpServer.startServer(this);
        binding.tvStartServer.setText(R.string.shutdown_service);
        // isExit already true right after start means the server thread did not come up. The
        // button text is switched either way.
        showOperateLog(getString(serverThread.isExit ? R.string.service_startup_failure : R.string.service_started_successfully));
    }

    public void stopServer() {
        TcpServer.shutDown();
        // Clearing the address stops onSendData from sending anything until a new client connects.
        mAddress = null;
        binding.tvStartServer.setText(R.string.start_service);
        showOperateLog(getString(R.string.service_closed));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The server is shut down only if it is still running, then any active scan is stopped as
        // well.
        if (serverThread != null && !serverThread.isExit) {
            Log.d(TAG, getString(R.string.stop_service));
            stopServer();
        }
        Log.d(TAG, getString(R.string.stop_service));
        stopScan();
    }

    private void stopScan() {
        // The flag check means stopScan is only called on a scan this class started, so calling
        // this twice is harmless.
        if (isRescanning) {
            isRescanning = false;
            mScanner.stopScan(scanCallback);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_server:
                if (serverThread == null) {
                    startServer();
                    return;
                }
                // The button toggles: a running server is shut down, and an exited one is started
                // again.
                if (!serverThread.isExit) {
                    stopServer();
                } else {
                    startServer();
                }
                break;
            case R.id.tv_clear:
                if (buffer != null) {
                    buffer.delete(0, buffer.length());
                    binding.tvOperateLog.setText(buffer.toString());
                    binding.tvClear.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void showOperateLog(String text) {
        runOnUiThread(() -> {
            // When the log passes 20000 characters, all earlier text is dropped instead of being
            // trimmed.
            if (buffer == null || buffer.toString().length() > 20000) {
                buffer = new StringBuffer();
            }

            buffer.append(text).append("\n");
            binding.tvOperateLog.setText(buffer.toString());
            if (!buffer.toString().isEmpty()) {
                binding.tvClear.setVisibility(View.VISIBLE);
            }
            // Scrolls to the bottom so the newest log line stays visible.
            binding.scrollView.fullScroll(View.FOCUS_DOWN);
        });
    }


    @Override
    public void onClientConnected(String msg) {
        // The connect message is stored as the reply address, so only the latest client receives
        // responses.
        mAddress = msg;
        showOperateLog(msg + getString(R.string.connection));
    }

    @Override
    public void onReceiverData(boolean received, String msg) {
        // View updates are posted to the UI thread, and the parsed message is also handled there.
        // Handlers, scan callbacks and timer code therefore work on the same activity state.
        runOnUiThread(() -> {
            binding.tvReceiveData.setText(msg);
            binding.tvReceiveTime.setText(TcpUtils.getDateToString(System.currentTimeMillis()));
        });

        ParseData parseData = ParseUtils.parseReceiveData(msg);
        runOnUiThread(() -> parseReceiveData(parseData));
    }

    private void onSendData(String data) {
        if (serverThread != null && mAddress != null) {
            // The TCP send goes through SENDER, off the UI thread. The sent-data display below
            // updates even when no client is connected.
            SENDER.execute(() -> TcpServer.sendMessage(mAddress, data));
        }

        runOnUiThread(() -> {
            // The details view is shown only for payloads longer than 150 characters.
            binding.tvDetails.setVisibility(data.length() > 150 ? View.VISIBLE : View.GONE);
            binding.tvSendData.setText(data);
            binding.tvSendTime.setText(TcpUtils.getDateToString(System.currentTimeMillis()));
        });
    }

    private void parseReceiveData(ParseData data) {
        // Null parse results are ignored, and unknown api names fall through without any reply.
        if (data == null) return;
        String api = data.getApi();
        switch (api) {
            case "OTA_SCAN":
                otaScan(data);
                break;
            case "OTA_Search":
                otaSearch(data);
                break;
            case "OTA_PRE":
                otaPrepare(data);
                break;
            case "OTA_START":
                otaStart();
                break;
        }
    }

    private void otaStart() {
        // With no device list in OTACore the request gets no reply; an empty list gets OTA_START
        // with pre_result false.
        if (otaCore.getDevices() == null)
            return;

        if (otaCore.getDevices().isEmpty()) {
            eventJsonObject = new JsonObject();
            eventJsonObject.addProperty("pre_result", false);
            onSendData(ParseUtils.handleData("OTA_START", eventJsonObject));
            return;
        }
        otaCore.startUpgrade();
    }

    /**
     * Reads mac_addr, fw_name, an optional rsa key and an optional ota_time. It matches each MAC
     * against devices from the earlier scan and finds the firmware file by name. It replies
     * OTA_PRE with dev_info, fw_name and the key status, then hands the matched devices and the
     * file path to OTACore.
     */
    private void otaPrepare(ParseData data) {
        showOperateLog(getString(R.string.ota_pre_condition_check));
        JsonArray jsonArray = data.getPayload().get("mac_addr").getAsJsonArray();
        macList.clear();
        upgradeList.clear();
        for (JsonElement element : jsonArray) {
            // Empty MAC strings are skipped here, but the mode choice below uses jsonArray.size(),
            // which still counts them.
            if (!element.getAsString().isEmpty())
                macList.add(element.getAsString());
        }

        fw_name = data.getPayload().get("fw_name").getAsString();
        String key = null;
        if (data.getPayload().get("rsa") != null) {
            key = data.getPayload().get("rsa").getAsString();
            // An empty rsa value is treated like a missing one, so no key checks run.
            if (key.isEmpty()) key = null;
        }

        if (data.getPayload().get("ota_time") != null) {
            otaTime = data.getPayload().get("ota_time").getAsInt();

            // Example: ota_time 3 with one MAC gives mode 2 and resets currentTime. ota_time 1
            // with two MACs gives mode 3. ota_time 2 with two MACs matches no branch and keeps the
            // old mode.
            if (otaTime == 1 && jsonArray.size() == 1) {
                otaType = 1;//标准
            } else if (otaTime > 1 && jsonArray.size() == 1) {
                currentTime = 0;
                otaType = 2;//可靠性
            } else if (otaTime == 1 && jsonArray.size() > 1) {
                otaType = 3;//效率
            }
        }
        eventJsonObject = new JsonObject();

        JsonArray array = new JsonArray();
        boolean isValid = false;
        // The inner loop stops at the first scanned device whose MAC matches. A requested MAC that
        // is not found is echoed back with empty name and mac_addr.
        for (int i = 0; i < macList.size(); i++) {
            for (int j = 0; j < deviceList.size(); j++) {
                if (macList.get(i).equals(deviceList.get(j).getMacAddress())) {
                    isValid = true;
                    break;
                } else {
                    isValid = false;
                }
            }
            JsonObject object = new JsonObject();
            object.addProperty("name", isValid ? getDeviceName(macList.get(i)) : "");
            object.addProperty("mac_addr", isValid ? macList.get(i) : "");
            array.add(object);
            showOperateLog(macList.get(i) + getString(isValid ? R.string.ready : R.string.not_found));

            if (isValid) {
                upgradeList.add(getDevice(macList.get(i)));
                // In mode 2 the matched device becomes the target for the rescans that follow each
                // upgrade.
                if (otaType == 2) {
                    testPhyDevice = getDevice(macList.get(i));
                }
            }
        }
        eventJsonObject.add("dev_info", array);
        List<File> fileList = FileUtil.loadingFile(this);
        filePath = null;

        isValid = false;
        for (File file : fileList) {
            // File names are compared case-insensitively. Without a match, filePath stays null and
            // fw_name is reported empty.
            if (file.getName().equalsIgnoreCase(fw_name)) {
                isValid = true;
                filePath = file.getPath();
                break;
            } else {
                isValid = false;
            }
        }

        showOperateLog(getString(isValid ? R.string.update_file_ready : R.string.upgrade_file_not_found));
        eventJsonObject.addProperty("fw_name", isValid ? fw_name : "");

        // Key checks run only when both a key and a file are present. The key must be 32
        // characters and the path must end in .hexe16. Either failure replies with a reason in rsa
        // and returns before OTACore gets any devices or file.
        if (key != null && filePath != null) {
            if (key.length() != 32) {
                showOperateLog(getString(R.string.the_key_length_is_incorrect));
                eventJsonObject.addProperty("rsa", "Incorrect key length");
                onSendData(ParseUtils.handleData("OTA_PRE", eventJsonObject));
                return;
            }
            if (!filePath.endsWith(".hexe16")) {
                showOperateLog(getString(R.string.the_file_type_does_not_match_please_select_hexe_16));
                eventJsonObject.addProperty("rsa", "File type does not match, please select .hexe 16");
                onSendData(ParseUtils.handleData("OTA_PRE", eventJsonObject));
                return;
            }
            otaCore.setKey(key);
            showOperateLog(getString(R.string.key_match));
            eventJsonObject.addProperty("rsa", "Qualified");
        }

        // The reply is sent before OTACore receives the device list and file; filePath may still
        // be null here.
        onSendData(ParseUtils.handleData("OTA_PRE", eventJsonObject));
        otaCore.setDevices(upgradeList);
        otaCore.selectFile(filePath);
    }

    /**
     * Linear search by MAC over the scanned devices; returns null if absent.
     */
    private PhyDevice getDevice(String mac) {
        for (PhyDevice device : deviceList) {
            if (device.getMacAddress().equals(mac)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Same search as getDevice, but returns the advertised name, or an empty string if absent.
     */
    private String getDeviceName(String mac) {
        for (PhyDevice device : deviceList) {
            if (device.getMacAddress().equals(mac)) {
                return device.getRealName();
            }
        }
        return "";
    }

    /**
     * Drops results with no scan record, no advertised name, or RSSI below the threshold. For
     * example, with a threshold of -70, a result at -80 is ignored.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() == null)
                return;

            String realName = result.getScanRecord().getDeviceName();
            if (realName == null || realName.isEmpty()) {
                return;
            }

            if (rssi > result.getRssi()) {
                return;
            }

            String macAddress = result.getDevice().getAddress();
            if (scanType == 0) {
                showOperateLog("scanType：" + scanType + "，" + macAddress);
                // The name filter is a case-insensitive substring match, and a null dev_name
                // accepts every name. A MAC already in the list only has its RSSI updated.
                if (dev_name == null || realName.toUpperCase().contains(dev_name.toUpperCase())) {
                    PhyDevice device = new PhyDevice(result);
                    int index = findIndex(device, deviceList);
                    if (index == -1) {
                        deviceList.add(device);
                        showOperateLog(device.getRealName() + " ，" + device.getMacAddress());
                    } else {
                        deviceList.get(index).setRssi(device.getRssi());
                    }
                }
            } else if (scanType == 1) {
                showOperateLog("scanType：" + scanType + "，" + macAddress);
                // The first match stops the scan and cancels the timer, so onFinish cannot send a
                // second OTA_Search.
                if (macAddress.equals(targetMac)) {
                    stopScan();
                    scanTimer.cancel();
                    targetName = realName;
                    deviceList.add(new PhyDevice(result));
                    sendSearchResult();
                }
            } else if (scanType == 2) {
                showOperateLog("scanType：" + scanType + "，" + macAddress);
                if (macAddress.equals(targetMac)) {
                    stopScan();
                    scanTimer.cancel();
                    targetName = realName;
                    // The device list is replaced by just the found device, which is handed to
                    // OTACore before the upgrade restarts.
                    deviceList.clear();
                    deviceList.add(new PhyDevice(result));
                    otaCore.setDevices(deviceList);
                    otaStart();
                }
            }
        }
    };

    //搜索固件升级后的升级设备
    private void otaResearch() {
        // Called after each mode-2 result to find the same device again, using the default -100
        // threshold and a 15-second window.
        targetMac = testPhyDevice.getMacAddress();
        scanType = 2;
        rssi = -100;
        timeout = 15;
        startScan();
    }

    //搜索是否有指定mac的设备
    private void otaSearch(ParseData data) {
        // targetName starts as null, so a timeout with no match reports Not Found.
        targetName = null;
        scanType = 1;
        targetMac = data.getPayload().get("mac_addr").getAsString();
        showOperateLog(getString(R.string.search_target_device) + targetMac);
        rssi = -100;
        timeout = 15;
        startScan();
    }

    // 扫描升级设备
    private void otaScan(ParseData data) {
        scanType = 0;
        // The payload must contain rssi, dev_name and timeout.
        rssi = data.getPayload().get("rssi").getAsInt();
        dev_name = data.getPayload().get("dev_name").getAsString();
        timeout = data.getPayload().get("timeout").getAsInt();
        startScan();
    }

    private void startScan() {
        // If OTACore reports a scan in progress, only a message is logged. Otherwise deviceList is
        // cleared, so results from an earlier scan are lost.
        if (!otaCore.isScanning()) {
            deviceList.clear();
            showOperateLog(getString(scanType == 0 ? R.string.start_scanning : R.string.start_searching_for_target_address_devices));

            // The scan filter list is empty, so every advertisement reaches scanCallback and
            // filtering happens there. The flag prevents a second start on a scanner that is
            // already running.
            if (!isRescanning) {
                isRescanning = true;
                List<ScanFilter> scanFilters = new ArrayList<>();
                ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                mScanner.startScan(scanFilters, scanSettings, scanCallback);
            }
            // The timer restarts on every call, even when the scan itself was already running.
            startTimer();
        } else {
            showOperateLog(getString(scanType == 0 ? R.string.currently_scanning : R.string.currently_searching_for_target_address_device));
        }
    }

    private void startTimer() {
        // The previous timer is cancelled first, so only one onFinish fires. The new timer is
        // built on the UI thread, because CountDownTimer delivers its callbacks through a Looper.
        if (scanTimer != null) scanTimer.cancel();
        // The timeout in seconds is converted to a long millisecond count, for example 15 becomes
        // 15000. The 1-second tick does nothing.
        runOnUiThread(() -> scanTimer = new CountDownTimer(timeout * 1000L, 1000) {
            @Override
            public void onFinish() {
                showOperateLog(getString(R.string.scanning_time_is_up_stop_scanning));
                stopScan();

                // In mode 0 the reply lists every collected device, or carries code "null" when
                // none were found.
                if (scanType == 0) {
                    eventJsonObject = new JsonObject();
                    if (!deviceList.isEmpty()) {
                        JsonArray array = new JsonArray();
                        for (PhyDevice device : deviceList) {
                            JsonObject object = new JsonObject();
                            object.addProperty("name", device.getRealName());
                            object.addProperty("mac_addr", device.getMacAddress());
                            array.add(object);
                        }
                        eventJsonObject.add("dev_info", array);
                        showOperateLog(String.format(Locale.getDefault(), getString(R.string.the_scan_is_complete_and_devices_are_found), deviceList.size()));
                    } else {
                        eventJsonObject.addProperty("code", "null");
                        showOperateLog(getString(R.string.the_scan_ended_no_device_was_found));
                    }
                    onSendData(ParseUtils.handleData("OTA_SCAN", eventJsonObject));
                } else if (scanType == 1) {
                    sendSearchResult();
                } else if (scanType == 2) {
                    Log.e(TAG, getString(R.string.the_target_device_cannot_be_found_after_the_upgrade));
                    JsonObject end = new JsonObject();
                    end.add("dev_info", upgradeResultArray);
                    end.addProperty("code", "Not Found");
                    onSendData(ParseUtils.handleData("OTA_END", end));
                    upgradeResultArray = null;
                    otaCore.init();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start());
    }

    /**
     * Replies OTA_Search with the found name, or with code Not Found when the search saw no match.
     */
    private void sendSearchResult() {
        eventJsonObject = new JsonObject();
        if (targetName == null) {
            eventJsonObject.addProperty("code", "Not Found");
            showOperateLog(String.format(getString(R.string.search_ended_target_device_not_found), targetName, targetMac));
        } else {
            eventJsonObject.addProperty("name", targetName);
            showOperateLog(String.format(getString(R.string.the_search_is_complete_the_device_name_is_found), targetName));
        }
        onSendData(ParseUtils.handleData("OTA_Search", eventJsonObject));
    }

    /**
     * Compares the MAC against each stored device's BluetoothDevice address; returns the position,
     * or -1 when absent.
     */
    private int findIndex(PhyDevice phyDevice, List<PhyDevice> list) {
        int index = 0;
        for (PhyDevice device : list) {
            if (phyDevice.getMacAddress().equals(device.getDevice().getAddress())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public void bleAdapterNotify(int state, String msg) {
    }

    /**
     * PROGRESS logs msg as a percentage. FAILED and SUCCEEDED remove the device from OTACore's
     * list and record a result. Any other code logs the device's OTA message.
     */
    @Override
    public void deviceNotify(int code, String msg, PhyDevice device) {
        String mac = device.getMacAddress();
        String deviceStatus = device.getOtaMsg();
        if (code == OTACore.PROGRESS) {
            showOperateLog(mac + " : " + msg + "%");
        } else if (code == OTACore.FAILED) {
            otaCore.getDevices().remove(device);
            generateUpgradeResult(device, "Fail");
        } else if (code == OTACore.SUCCEEDED) {
            otaCore.getDevices().remove(device);
            showOperateLog(mac + getString(R.string.the_upgrade_succeeds));
            generateUpgradeResult(device, "Success");
        } else {
            showOperateLog(mac + " : " + deviceStatus);
        }
    }

    /**
     * Sends OTA_UPGRADING right away and appends the same object to upgradeResultArray. In mode 2
     * with otaTime 3, the first and second results start a rescan; after the third, the end check
     * below runs.
     */
    private void generateUpgradeResult(PhyDevice device, String result) {
        JsonObject object = new JsonObject();
        object.addProperty("name", device.getRealName());
        object.addProperty("mac_addr", device.getMacAddress());
        object.addProperty("result", result);
        if (otaType == 2) {
            currentTime++;
            object.addProperty("time", currentTime);
        }
        onSendData(ParseUtils.handleData("OTA_UPGRADING", object));

        if (upgradeResultArray == null)
            upgradeResultArray = new JsonArray();
        upgradeResultArray.add(object);

        // The rescan happens whether the last result was a success or a failure.
        if (otaType == 2 && otaTime != currentTime) {
            Log.e(TAG, "otaTime: " + otaTime + "，currentTime：" + currentTime);
            otaResearch();
            return;
        }

        // OTA_END goes out once OTACore's list is empty, meaning every device has reported. The
        // collected results are then cleared and OTACore is reset.
        if (otaCore.getDevices().isEmpty()) {
            JsonObject end = new JsonObject();
            end.add("dev_info", upgradeResultArray);
            onSendData(ParseUtils.handleData("OTA_END", end));
            upgradeResultArray = null;
            otaCore.init();
        }
    }

}

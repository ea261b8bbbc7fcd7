package com.galnodor.otalib.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.location.LocationManagerCompat;

import com.galnodor.otalib.R;
import com.galnodor.otalib.model.DataType;
import com.galnodor.otalib.model.LogType;
import com.galnodor.otalib.model.PhyDevice;
import com.galnodor.otalib.model.PhyLog;
import com.galnodor.otalib.scan.PhyScanCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The OTA core: LE scan, upgrade files, and each device's upgrade as in OTA-PROTOCOL.md.
 * Bluetooth stack callbacks post their next step to the main looper.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class OTACore {
    public static final UUID SERVICE_UUID = UUID.fromString("6f746100-5b1e-4d0a-9c3f-2e8b61f0a001");
    public static final UUID CMD_UUID = UUID.fromString("6f746101-5b1e-4d0a-9c3f-2e8b61f0a001");
    public static final UUID DATA_UUID = UUID.fromString("6f746102-5b1e-4d0a-9c3f-2e8b61f0a001");
    public static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Commands; the device answers with the opcode | ANSWER. */
    public static final int OP_MODE = 0x01;
    public static final int OP_ENTER_OTA = 0x02;
    public static final int OP_VERSION = 0x03;
    public static final int OP_CHALLENGE = 0x04;
    public static final int OP_KEY = 0x05;
    public static final int OP_PARTITION = 0x06;
    public static final int OP_CRC = 0x07;
    public static final int OP_APPLY = 0x08;
    public static final int ANSWER = 0x80;
    public static final int MTU = 247;
    public static final int BLUETOOTH_OFF = 10001;
    public static final int BLUETOOTH_ON = 10002;
    public static final int LOCATION_OFF = 10003;
    public static final int LOCATION_ON = 10004;
    /** deviceNotify codes: STEP for every step without a code of its own. */
    public static final int STEP = 11000;
    public static final int VERSION_MISMATCH = 11014;
    public static final int PROGRESS = 11027;
    public static final int FAILED = 11031;
    public static final int SUCCEEDED = 11032;
    static final long TIMEOUT_MS = 10000;
    /** Least answer length per opcode. */
    private static final int[] ANSWER_LENGTH = {0, 2, 2, 5, 17, 2, 2, 3, 2};
    /** setConnectionPriority 1 high, 2 balanced, 3 low power. */
    private static final int[] PRIORITIES = {0, BluetoothGatt.CONNECTION_PRIORITY_HIGH,
            BluetoothGatt.CONNECTION_PRIORITY_BALANCED, BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER};
    // upgrade states besides "waiting for the answer to opcode n" (n = 1..8)
    private static final int S_CONNECT = 10;
    private static final int S_DISCOVER = 11;
    private static final int S_NOTIFY = 12;
    private static final int S_MTU = 13;
    private static final int S_DATA = 14;
    private static final int S_SWITCH = 15;
    private static final int S_RESCAN = 16;
    private static final int S_APPLIED = 17;

    private static OTACore instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PhyDevice> devices = new ArrayList<>();
    private final List<Upgrade> running = new ArrayList<>();
    private OTACallback otaCallback;
    private PhyScanCallback phyScanCallback;
    private boolean scanning;
    private boolean locationOn;
    private Image image;
    private String key;
    private String slbVersion;
    private int priority;

    /** A contiguous run of an upgrade file's bytes. */
    public static final class Partition {
        public final long address;
        public final byte[] data;
        public final int crc;

        /** Keeps the address and bytes and computes their CRC-16. */
        Partition(long address, byte[] data) {
            this.address = address;
            this.data = data;
            this.crc = crc16(data);
        }
    }

    private static final class Image {
        final List<Partition> partitions;
        final boolean slb;
        final boolean encrypted;

        /** The parsed partitions of a selected upgrade file and how to send them. */
        Image(List<Partition> partitions, boolean slb, boolean encrypted) {
            this.partitions = partitions;
            this.slb = slb;
            this.encrypted = encrypted;
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        /** Passes every scan result on to the PhyScanCallback, if one is set. */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (phyScanCallback != null) {
                phyScanCallback.onScanResult(result);
            }
        }
    };

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        /** Reports Bluetooth turning on or off, and location changing state. */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                if (state == BluetoothAdapter.STATE_OFF) {
                    adapterNotify(BLUETOOTH_OFF, "Bluetooth is off");
                } else if (state == BluetoothAdapter.STATE_ON) {
                    adapterNotify(BLUETOOTH_ON, "Bluetooth is on");
                }
            } else if (locationOn != isLocationOn()) {
                locationOn = !locationOn;
                adapterNotify(locationOn ? LOCATION_ON : LOCATION_OFF, locationOn ? "Location is on" : "Location is off");
            }
        }
    };

    /** Registers for Bluetooth and location state changes. */
    private OTACore(Context context) {
        this.context = context;
        locationOn = isLocationOn();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(stateReceiver, filter);
        }
    }

    /** The single instance for the application context; a new one when that context changes. */
    public static synchronized OTACore getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new OTACore(applicationContext);
        }
        return instance;
    }

    /** Sets the callback for logs, adapter state and device notifications. */
    public void setOtaCallback(OTACallback callback) {
        otaCallback = callback;
    }

    /** Sets the callback that receives scan results. */
    public void setPhyScanCallback(PhyScanCallback callback) {
        phyScanCallback = callback;
    }

    /** Starts a low-latency LE scan, unless one runs or Bluetooth is off. */
    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanning || scanner == null) {
            return;
        }
        scanner.startScan(new ArrayList<>(), scanSettings(), scanCallback);
        scanning = true;
    }

    /** Stops the LE scan. */
    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    /** Whether startScan started a scan that hasn't been stopped. */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * Reads and parses the file; one that can't be read or parsed leaves no file selected,
     * so the upgrade then fails with a message.
     */
    public void selectFile(String path) {
        image = null;
        try {
            File file = new File(path);
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean encrypted = name.endsWith(".hexe16") || name.endsWith(".hexe16.bin");
            if (name.endsWith(".bin")) {
                if (bytes.length > 0) {
                    image = new Image(Collections.singletonList(new Partition(0, bytes)), true, encrypted);
                }
            } else if (name.endsWith(".hex") || name.endsWith(".hex16") || name.endsWith(".hexe16")) {
                image = new Image(parseHex(new String(bytes, StandardCharsets.US_ASCII)), false, encrypted);
            }
        } catch (IOException | RuntimeException e) {
            log(LogType.LOG_E, DataType.OTHER, context.getString(R.string.no_upgrade_file) + ": " + path + " " + e.getMessage());
        }
    }

    /** The selected .bin image, or null when no .bin (or an empty one) is selected. */
    public Partition getSLBFile() {
        return image != null && image.slb ? image.partitions.get(0) : null;
    }

    /** 32 hex characters (AES-128); anything else clears the key. */
    public void setKey(String key) {
        this.key = key != null && key.matches("[0-9a-fA-F]{32}") ? key : null;
    }

    /** Checked, upper-cased, against the device's version before a .bin upgrade; "" or null clears. */
    public void setSlbVersion(String version) {
        slbVersion = version == null || version.isEmpty() ? null : version.toUpperCase(Locale.ROOT);
    }

    /** Takes a copy of the batch and starts it on the main looper, after a selectFile that follows. */
    public void selectDevices(List<PhyDevice> list) {
        setDevices(list);
        handler.post(this::startUpgrade);
    }

    /** Replaces the device list with a copy of the given one. */
    public void setDevices(List<PhyDevice> list) {
        devices.clear();
        devices.addAll(list);
    }

    /** Starts every device of the list that isn't being upgraded; all run at once. */
    public void startUpgrade() {
        if (devices.isEmpty()) {
            log(LogType.LOG_W, DataType.OTHER, context.getString(R.string.no_upgrade_device));
        }
        for (PhyDevice device : new ArrayList<>(devices)) {
            if (!isRunning(device)) {
                new Upgrade(device).start();
            }
        }
    }

    /** The live list: callers remove finished devices from it. */
    public List<PhyDevice> getDevices() {
        return devices;
    }

    /** Cancels running upgrades (11031 each) and clears the devices and the file; keeps key, version and priority. */
    public void init() {
        for (Upgrade upgrade : new ArrayList<>(running)) {
            upgrade.fail(R.string.cancel_the_upgrade_disconnect);
        }
        devices.clear();
        image = null;
    }

    /** Connection priority for the next connections: 0 none, 1 high, 2 balanced, 3 low power. */
    public void setConnectionPriority(int priority) {
        this.priority = priority >= 0 && priority < PRIORITIES.length ? priority : 0;
    }

    /** Whether an upgrade runs for this device, by object, by address or by its original address. */
    private boolean isRunning(PhyDevice device) {
        for (Upgrade upgrade : running) {
            PhyDevice runningDevice = upgrade.device;
            if (runningDevice == device || runningDevice.getMacAddress().equals(device.getMacAddress())
                    || device.getMacAddress().equals(runningDevice.getOriginalMacAddress())) {
                return true;
            }
        }
        return false;
    }

    /** The LE scanner, or null when there is no adapter or it is off. */
    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    /** Low-latency scan settings. */
    private static ScanSettings scanSettings() {
        return new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
    }

    /** Whether location is enabled. */
    private boolean isLocationOn() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && LocationManagerCompat.isLocationEnabled(manager);
    }

    /** Logs an adapter state change and passes it on to the callback. */
    private void adapterNotify(int code, String msg) {
        log(LogType.LOG_W, DataType.OTHER, msg);
        if (otaCallback != null) {
            otaCallback.bleAdapterNotify(code, msg);
        }
    }

    /** Passes a log line on to the callback, if one is set. */
    private void log(LogType type, DataType dataType, String text) {
        if (otaCallback != null) {
            otaCallback.onLogOutput(new PhyLog(type, dataType, text));
        }
    }

    /** Intel HEX (records 00, 01, 02, 04) to partitions of contiguous data, at most 16. */
    static List<Partition> parseHex(String text) {
        List<Partition> partitions = new ArrayList<>();
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        long base = 0, start = 0, end = -1;
        for (String line : text.split("\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.charAt(0) != ':' || line.length() % 2 == 0) {
                throw new IllegalArgumentException("bad record " + line);
            }
            byte[] record = hex(line.substring(1));
            int sum = 0;
            for (byte recordByte : record) {
                sum += recordByte;
            }
            int length = record.length > 0 ? record[0] & 0xff : -1;
            if (record.length != length + 5 || (sum & 0xff) != 0) {
                throw new IllegalArgumentException("bad record " + line);
            }
            int type = record[3] & 0xff;
            if (type == 0) {
                long address = base + ((record[1] & 0xff) << 8 | (record[2] & 0xff));
                if (address != end) {
                    addPartition(partitions, start, run);
                    start = address;
                }
                run.write(record, 4, length);
                end = address + length;
            } else if (type == 1) {
                break;
            } else if ((type == 2 || type == 4) && length == 2) {
                base = (long) ((record[4] & 0xff) << 8 | (record[5] & 0xff)) << (type == 2 ? 4 : 16);
            } else if (type != 3 && type != 5) {
                throw new IllegalArgumentException("bad record " + line);
            }
        }
        addPartition(partitions, start, run);
        if (partitions.isEmpty() || partitions.size() > 16) {
            throw new IllegalArgumentException(partitions.size() + " partitions");
        }
        return partitions;
    }

    /** Adds the run collected so far as a partition, if it has bytes, and empties it. */
    private static void addPartition(List<Partition> partitions, long start, ByteArrayOutputStream run) {
        if (run.size() > 0) {
            partitions.add(new Partition(start, run.toByteArray()));
        }
        run.reset();
    }

    /** CRC-16/CCITT-FALSE: polynomial 0x1021, initial 0xFFFF. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte dataByte : data) {
            crc ^= (dataByte & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    /** The answer to the key check: AES-128/ECB/NoPadding of the device's 16 bytes. */
    static byte[] keyAnswer(String key, byte[] challenge) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hex(key), "AES"));
        return cipher.doFinal(challenge);
    }

    /** Hex digits, two per byte, to bytes. */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Bytes to upper-case hex digits, two per byte. */
    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            builder.append(String.format("%02X", value));
        }
        return builder.toString();
    }

    /** The address with its last byte moved by delta (A <-> A+1). */
    private static String shift(String address, int delta) {
        int last = (Integer.parseInt(address.substring(address.length() - 2), 16) + delta) & 0xff;
        return address.substring(0, address.length() - 2) + String.format("%02X", last);
    }

    /** One device's upgrade; ends in exactly one FAILED or SUCCEEDED. */
    private final class Upgrade extends BluetoothGattCallback {
        private final PhyDevice device;
        private final Image image = OTACore.this.image;
        private final String key = OTACore.this.key;
        private final String version = slbVersion;
        private final int priority = OTACore.this.priority;
        private final Runnable timeout = () -> fail(R.string.the_device_timed_out_reconnect_the_device);
        private BluetoothGatt gatt;
        private BluetoothGattCharacteristic cmd;
        private BluetoothGattCharacteristic data;
        private ScanCallback rescan;
        private int state;
        private int mtu;
        private int part;
        private int offset;
        private int percent = -1;
        private long sent;
        private long total;
        private boolean retried;
        private boolean done;

        /** An upgrade of this device with the file, key, version and priority set now. */
        Upgrade(PhyDevice device) {
            this.device = device;
        }

        /** Checks the file and key, then connects. */
        void start() {
            running.add(this);
            if (image == null) {
                fail(R.string.no_upgrade_file);
                return;
            }
            if (image.encrypted && key == null) {
                fail(R.string.slb_key_verification_first_step);
                return;
            }
            for (Partition partition : image.partitions) {
                total += partition.data.length;
            }
            step(image.slb ? R.string.start_the_single_bank_ota_upgrade : R.string.start_upgrade);
            connect();
        }

        /** Connects to the device, with the default MTU and a fresh notify retry. */
        private void connect() {
            retried = false;
            mtu = 23;
            step(R.string.connecting);
            expect(S_CONNECT);
            gatt = device.getDevice().connectGatt(context, false, this);
            if (gatt == null) {
                fail(R.string.unable_to_connect_device);
            }
        }

        /** Posts the connection change to the main looper. */
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            handler.post(() -> onState(bluetoothGatt, newState));
        }

        /** Posts the discovered services to the main looper. */
        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            handler.post(() -> onServices(bluetoothGatt, status));
        }

        /** Notify enabled: requests the MTU; otherwise retries enabling once. */
        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                if (!live(bluetoothGatt, S_NOTIFY)) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    enableFailed();
                    return;
                }
                step(R.string.feature_enable_successful_sbh_app_is_ready);
                expect(S_MTU);
                if (!gatt.requestMtu(MTU)) {
                    fail(R.string.the_device_is_not_supported_the_mtu_size_is_inconsistent);
                }
            });
        }

        /** Keeps the new MTU when granted, then asks for the device's mode. */
        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
            handler.post(() -> {
                if (!live(bluetoothGatt, S_MTU)) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    this.mtu = mtu;
                }
                command(OP_MODE);
            });
        }

        /** A failed write fails the upgrade; a written data packet sends the next one. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            boolean isData = DATA_UUID.equals(characteristic.getUuid());
            handler.post(() -> {
                if (!live(bluetoothGatt, -1)) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    fail(R.string.write_22_device_does_not_respond_disconnected);
                } else if (isData && state == S_DATA) {
                    sendData();
                }
            });
        }

        /** Posts a copy of the device's answer to the main looper. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            byte[] answer = value.clone();
            handler.post(() -> {
                if (live(bluetoothGatt, -1)) {
                    onAnswer(answer);
                }
            });
        }

        /** Older Android versions: the answer is the characteristic's value. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(bluetoothGatt, characteristic, characteristic.getValue());
        }

        /** Whether a callback is for this running upgrade's connection and, if expected >= 0, its state. */
        private boolean live(BluetoothGatt bluetoothGatt, int expected) {
            return !done && bluetoothGatt == gatt && (expected < 0 || state == expected);
        }

        /** Moves to the next state and restarts the timeout. */
        private void expect(int next) {
            state = next;
            handler.removeCallbacks(timeout);
            handler.postDelayed(timeout, TIMEOUT_MS);
        }

        /** Connected: discovers services; disconnected: rescans, reports success or fails, by state. */
        private void onState(BluetoothGatt bluetoothGatt, int newState) {
            if (done || bluetoothGatt != gatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && state == S_CONNECT) {
                step(R.string.the_connection_is_successful_discover_service);
                if (priority > 0) {
                    bluetoothGatt.requestConnectionPriority(PRIORITIES[priority]);
                }
                expect(S_DISCOVER);
                if (!bluetoothGatt.discoverServices()) {
                    fail(R.string.device_is_missing_ota_bluetooth_service);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (state == S_SWITCH) {
                    rescan();
                } else if (state == S_APPLIED) {
                    applied();
                } else {
                    fail(R.string.the_device_is_abnormally_disconnected_error_message);
                }
            }
        }

        /** The device restarts in app mode, so one that moved to A+1 is at A again; then reports success. */
        private void applied() {
            String original = device.getOriginalMacAddress();
            if (original != null) {
                device.setMacAddress(original);
                device.setDevice(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(original));
            }
            finish(SUCCEEDED, context.getString(R.string.upgrade_successfully_disconnected));
        }

        /** Finds the OTA service and its two characteristics, then enables notify. */
        private void onServices(BluetoothGatt bluetoothGatt, int status) {
            if (!live(bluetoothGatt, S_DISCOVER)) {
                return;
            }
            BluetoothGattService service = bluetoothGatt.getService(SERVICE_UUID);
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                fail(R.string.device_is_missing_ota_bluetooth_service);
                return;
            }
            cmd = service.getCharacteristic(CMD_UUID);
            data = service.getCharacteristic(DATA_UUID);
            if (cmd == null || data == null) {
                fail(R.string.abnormal_characteristics);
            } else {
                enableNotify();
            }
        }

        /** Enables notifications on the command characteristic. */
        private void enableNotify() {
            expect(S_NOTIFY);
            BluetoothGattDescriptor descriptor = cmd.getDescriptor(CCCD_UUID);
            if (descriptor == null || !gatt.setCharacteristicNotification(cmd, true)
                    || !descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                    || !gatt.writeDescriptor(descriptor)) {
                enableFailed();
            }
        }

        /** Retries enabling notify once, then fails. */
        private void enableFailed() {
            if (retried) {
                fail(R.string.notify_enable_failed);
                return;
            }
            retried = true;
            step(R.string.re_enable_notify);
            enableNotify();
        }

        /** Writes the opcode and its arguments to the command characteristic and waits for the answer. */
        private void command(int op, byte... args) {
            byte[] value = new byte[args.length + 1];
            value[0] = (byte) op;
            System.arraycopy(args, 0, value, 1, args.length);
            log(LogType.LOG_D, DataType.SEND, device.getMacAddress() + " -> " + hex(value));
            expect(op);
            cmd.setValue(value);
            cmd.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (!gatt.writeCharacteristic(cmd)) {
                fail(R.string.write_22_device_does_not_respond_disconnected);
            }
        }

        /** Checks the answer against the awaited opcode and takes the next step. */
        private void onAnswer(byte[] value) {
            log(LogType.LOG_D, DataType.RECEIVE, device.getMacAddress() + " <- " + hex(value));
            if (state > OP_APPLY || value.length < ANSWER_LENGTH[state] || (value[0] & 0xff) != (state | ANSWER)) {
                fail(R.string.ota_response_error, hex(value));
                return;
            }
            switch (state) {
                case OP_MODE:
                    onMode(value[1] == 1);
                    break;
                case OP_VERSION:
                    String found = hex(Arrays.copyOfRange(value, 1, 5));
                    step(R.string.device_firmware_version, found);
                    if (found.equals(version)) {
                        checkKey();
                    } else {
                        report(VERSION_MISMATCH, context.getString(R.string.the_firmware_device_cannot_be_upgraded, found));
                        fail(R.string.the_firmware_device_cannot_be_upgraded, found);
                    }
                    break;
                case OP_CHALLENGE:
                    try {
                        byte[] answer = keyAnswer(key, Arrays.copyOfRange(value, 1, 17));
                        step(R.string.encrypted_ota_intermediate_processing);
                        command(OP_KEY, answer);
                    } catch (GeneralSecurityException e) {
                        fail(R.string.the_aes_encryption_authentication_fails_procedure, e.getMessage());
                    }
                    break;
                case OP_CRC:
                    if (value[1] != part || value[2] != 0) {
                        fail(R.string.firmware_check_failed, hex(value));
                        return;
                    }
                    step(R.string.confirm_that_27_is_written_successfully, part + 1);
                    if (++part < image.partitions.size()) {
                        sendHeader();
                    } else {
                        command(OP_APPLY);
                    }
                    break;
                default:
                    // 82, 85, 86, 88: a status byte
                    if (value[1] != 0) {
                        fail(state == OP_KEY ? R.string.the_aes_encryption_authentication_fails_procedure : R.string.ota_response_error, hex(value));
                    } else if (state == OP_ENTER_OTA) {
                        step(R.string.handover_ota_disconnect);
                        expect(S_SWITCH);
                    } else if (state == OP_KEY) {
                        step(R.string.if_the_slb_key_is_verified_the_upgrade_starts);
                        sendHeader();
                    } else if (state == OP_PARTITION) {
                        expect(S_DATA);
                        sendData();
                    } else {
                        step(R.string.upgrade_complete_wait_for_disconnect);
                        expect(S_APPLIED);
                    }
            }
        }

        /** From the device's mode: switch to OTA mode, check the version or the key, or start sending. */
        private void onMode(boolean otaMode) {
            step(otaMode ? R.string.features_confirmed_sbh_ota_mode : R.string.feature_confirmed_sbh_app_mode);
            if (otaMode && device.getOriginalMacAddress() == null) {
                device.setOriginalMacAddress(shift(device.getMacAddress(), -1));
            }
            if (!image.slb && !otaMode) {
                command(OP_ENTER_OTA);
            } else if (image.slb && version != null) {
                step(R.string.get_firmware_version);
                command(OP_VERSION);
            } else {
                checkKey();
            }
        }

        /** Starts the key check for an encrypted file, else the first partition. */
        private void checkKey() {
            if (image.encrypted) {
                step(R.string.start_key_verification);
                command(OP_CHALLENGE);
            } else {
                sendHeader();
            }
        }

        /** Announces the current partition: index, count, address, length and CRC. */
        private void sendHeader() {
            Partition partition = image.partitions.get(part);
            int count = image.partitions.size();
            offset = 0;
            step(R.string.first_device_for_file_segmentation, part + 1, count);
            command(OP_PARTITION, ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).put((byte) part).put((byte) count)
                    .putInt((int) partition.address).putInt(partition.data.length).putShort((short) partition.crc).array());
        }

        /** One packet of MTU-3 bytes; the next one follows its onCharacteristicWrite. */
        private void sendData() {
            Partition partition = image.partitions.get(part);
            int length = Math.min(mtu - 3, partition.data.length - offset);
            data.setValue(Arrays.copyOfRange(partition.data, offset, offset + length));
            data.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            offset += length;
            sent += length;
            expect(offset < partition.data.length ? S_DATA : OP_CRC);
            if (!gatt.writeCharacteristic(data)) {
                fail(R.string.write_22_device_does_not_respond_disconnected);
                return;
            }
            device.setProcess(sent * 100f / total);
            device.setOtaType(PROGRESS);
            device.setOtaMsg(context.getString(R.string.data_write_success, (int) (sent * 100 / total)));
            if (percent != (int) (sent * 100 / total)) {
                percent = (int) (sent * 100 / total);
                log(LogType.LOG_I, DataType.SEND, device.getMacAddress() + " " + device.getOtaMsg());
            }
            if (otaCallback != null) {
                otaCallback.deviceNotify(PROGRESS, String.valueOf(percent), device);
            }
        }

        /** After `02`: the device left; find it at A+1 and connect again. */
        private void rescan() {
            gatt.close();
            gatt = null;
            String target = shift(device.getMacAddress(), 1);
            step(R.string.the_app_mode_ends_wait_for_the_second_scan, target);
            BluetoothLeScanner scanner = scanner();
            if (scanner == null) {
                fail(R.string.the_device_is_abnormally_disconnected_error_message);
                return;
            }
            rescan = new ScanCallback() {
                /** Posts the result that has the target address to the main looper. */
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (target.equals(result.getDevice().getAddress())) {
                        handler.post(() -> found(result));
                    }
                }
            };
            expect(S_RESCAN);
            scanner.startScan(new ArrayList<>(), scanSettings(), rescan);
        }

        /** The device is found at A+1: keeps A as its original address and connects to it. */
        private void found(ScanResult result) {
            if (done || state != S_RESCAN) {
                return;
            }
            stopRescan();
            device.setOriginalMacAddress(device.getMacAddress());
            device.setMacAddress(result.getDevice().getAddress());
            device.setDevice(result.getDevice());
            step(R.string.the_device_address_was_scanned_and_updated, device.getMacAddress());
            connect();
        }

        /** Stops the rescan, if one runs. */
        private void stopRescan() {
            BluetoothLeScanner scanner = scanner();
            if (rescan != null && scanner != null) {
                scanner.stopScan(rescan);
            }
            rescan = null;
        }

        /** Reports a step (STEP) with the string resource's text. */
        private void step(int res, Object... args) {
            report(STEP, args.length == 0 ? context.getString(res) : context.getString(res, args));
        }

        /** Ends the upgrade as FAILED with the string resource's text. */
        void fail(int res, Object... args) {
            finish(FAILED, args.length == 0 ? context.getString(res) : context.getString(res, args));
        }

        /** Ends the upgrade once: stops the timeout and rescan, closes the connection and reports the code. */
        private void finish(int code, String msg) {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(timeout);
            running.remove(this);
            stopRescan();
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
            report(code, msg);
        }

        /** Sets the device's code and message, logs them and passes them on to the callback. */
        private void report(int code, String msg) {
            device.setOtaType(code);
            device.setOtaMsg(msg);
            LogType type;
            if (code == FAILED) {
                type = LogType.LOG_E;
            } else if (code == VERSION_MISMATCH) {
                type = LogType.LOG_W;
            } else {
                type = LogType.LOG_I;
            }
            log(type, DataType.OTHER, device.getMacAddress() + " " + msg);
            if (otaCallback != null) {
                otaCallback.deviceNotify(code, msg, device);
            }
        }
    }
}

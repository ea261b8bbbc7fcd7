package com.galnodor.stubs;

import static android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
import static com.galnodor.otalib.ble.OTACore.ANSWER;
import static com.galnodor.otalib.ble.OTACore.OP_APPLY;
import static com.galnodor.otalib.ble.OTACore.OP_CHALLENGE;
import static com.galnodor.otalib.ble.OTACore.OP_CRC;
import static com.galnodor.otalib.ble.OTACore.OP_ENTER_OTA;
import static com.galnodor.otalib.ble.OTACore.OP_KEY;
import static com.galnodor.otalib.ble.OTACore.OP_MODE;
import static com.galnodor.otalib.ble.OTACore.OP_PARTITION;
import static com.galnodor.otalib.ble.OTACore.OP_VERSION;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.galnodor.otalib.ble.OTACore;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * A stand-in for a real BLE device, not the product: it plays the device side of
 * OTA-PROTOCOL.md on Robolectric's Bluetooth shadows, for tests and the start. It advertises
 * (name, address, RSSI) to every running LE scan, accepts the app's GATT connection, answers
 * each command, checks each partition's CRC and the AES answer with its own key, keeps the
 * partitions it received and moves between A (app mode) and A+1 (OTA mode).
 * <pre>new FakeOtaDevice("Dev1", "C0:11:22:33:44:50", -50).key(hex32).version("01020304").start();</pre>
 * Everything runs on the main looper: advance it (ShadowLooper idleFor) to let it advertise and answer.
 */
@SuppressWarnings("deprecation")
public class FakeOtaDevice {
    private static final long ADVERTISE_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final String name;
    private final String appAddress;
    private final String otaAddress;
    private final int rssi;
    private final Map<Long, byte[]> image = new TreeMap<>();
    private byte[] key;
    private byte[] version = new byte[4];
    private boolean otaMode;
    private boolean advertising;
    private int upgrades;
    // the link
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic cmd;
    private String linkAddress;
    private boolean notifying;
    private byte[] challenge;
    // the partition being received
    private ByteArrayOutputStream received;
    private int part;
    private int parts;
    private int checked;
    private long partAddress;
    private int partSize;
    private int partCrc;
    // test hooks
    private boolean failCrc;
    private int dropAt = -1;
    private int silentAt = -1;

    private final Runnable advertise = new Runnable() {
        /** With Bluetooth on and no link up, sends one scan result to every running LE scan; repeats in 300 ms. */
        @Override
        public void run() {
            BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            if (gatt == null && scanner != null) {
                ShadowBluetoothLeScanner shadow = shadowOf(scanner);
                for (ScanCallback callback : new ArrayList<>(shadow.getScanCallbacks())) {
                    if (shadow.getScanCallbacks().contains(callback)) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult());
                    }
                }
            }
            handler.postDelayed(this, ADVERTISE_MS);
        }
    };

    /** address: upper-case "XX:XX:XX:XX:XX:XX", the app-mode address A. */
    public FakeOtaDevice(String name, String address, int rssi) {
        this.name = name;
        this.appAddress = address;
        int last = (Integer.parseInt(address.substring(15), 16) + 1) & 0xff;
        this.otaAddress = address.substring(0, 15) + String.format("%02X", last);
        this.rssi = rssi;
    }

    /** The device's AES-128 key, 32 hex characters; without one every key check fails. */
    public FakeOtaDevice key(String hex) {
        key = hex(hex);
        return this;
    }

    /** The firmware version the device reports, 8 hex characters (default 00000000). */
    public FakeOtaDevice version(String hex) {
        version = hex(hex);
        return this;
    }

    /** Starts in OTA mode (advertising at A+1) instead of app mode. */
    public FakeOtaDevice otaMode(boolean otaMode) {
        this.otaMode = otaMode;
        return this;
    }

    /** Powers on: accepts connections at its current address and advertises every 300 ms. */
    public FakeOtaDevice start() {
        shadowOf(adapter.getRemoteDevice(appAddress)).setGattConnectionInterceptor(bluetoothGatt -> onConnect(bluetoothGatt, appAddress));
        shadowOf(adapter.getRemoteDevice(otaAddress)).setGattConnectionInterceptor(bluetoothGatt -> onConnect(bluetoothGatt, otaAddress));
        advertising = true;
        handler.removeCallbacks(advertise);
        handler.post(advertise);
        return this;
    }

    /** Out of range: no more advertising, no new connection (a running link stays). */
    public void stopAdvertising() {
        advertising = false;
        handler.removeCallbacks(advertise);
    }

    /** Hook: the next partition's CRC check fails (87 i 01). */
    public FakeOtaDevice failCrc() {
        failCrc = true;
        return this;
    }

    /** Hook: on the next command with this opcode the device drops the link instead of answering. */
    public FakeOtaDevice dropLinkAt(int opcode) {
        dropAt = opcode;
        return this;
    }

    /** Hook: the next command with this opcode gets no answer (the link stays up). */
    public FakeOtaDevice stopAnsweringAt(int opcode) {
        silentAt = opcode;
        return this;
    }

    /** Where it advertises now: A in app mode, A+1 in OTA mode. */
    private String address() {
        return otaMode ? otaAddress : appAddress;
    }

    /** Whether the device is in OTA mode (at A+1) now. */
    public boolean isOtaMode() {
        return otaMode;
    }

    /** The partitions of the last upgrade that passed their CRC check, by start address. */
    public Map<Long, byte[]> image() {
        return image;
    }

    /** Upgrades applied (08 answered 88 00). */
    public int upgrades() {
        return upgrades;
    }

    /** One advertisement: flags and the complete local name, at the current address and RSSI. */
    private ScanResult scanResult() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertisement = new byte[5 + nameBytes.length];
        advertisement[0] = 2;
        advertisement[1] = ScanRecord.DATA_TYPE_FLAGS;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (nameBytes.length + 1);
        advertisement[4] = ScanRecord.DATA_TYPE_LOCAL_NAME_COMPLETE;
        System.arraycopy(nameBytes, 0, advertisement, 5, nameBytes.length);
        return new ScanResult(adapter.getRemoteDevice(address()), ScanRecord.parseFromBytes(advertisement), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    /**
     * The app connects to deviceAddress: accepted only while advertising, unlinked and at that
     * address. Sets up the OTA service and reports the connection (posted).
     */
    private void onConnect(BluetoothGatt bluetoothGatt, String deviceAddress) {
        if (!advertising || gatt != null || !deviceAddress.equals(address())) {
            return;
        }
        BluetoothGattService service = new BluetoothGattService(OTACore.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        cmd = new BluetoothGattCharacteristic(OTACore.CMD_UUID, PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_WRITE);
        cmd.addDescriptor(new BluetoothGattDescriptor(OTACore.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(cmd);
        service.addCharacteristic(new BluetoothGattCharacteristic(OTACore.DATA_UUID, PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(bluetoothGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(cmd);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        gatt = bluetoothGatt;
        linkAddress = deviceAddress;
        notifying = false;
        received = null;
        handler.post(() -> shadow.notifyConnection(deviceAddress));
    }

    /** Sits in front of the app's callback to see each write. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        /** app: the app's own callback, to which these events are passed on. */
        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        /** A disconnection of the current link ends it; then passed on. */
        @Override
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && bluetoothGatt == gatt) {
                gatt = null;
            }
            app.onConnectionStateChange(bluetoothGatt, status, newState);
        }

        /** Passed on. */
        @Override
        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            app.onServicesDiscovered(bluetoothGatt, status);
        }

        /** Passed on. */
        @Override
        public void onMtuChanged(BluetoothGatt bluetoothGatt, int mtu, int status) {
            app.onMtuChanged(bluetoothGatt, mtu, status);
        }

        /** On the current link, notifications are on exactly when the enable value was written; then passed on. */
        @Override
        public void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
            if (bluetoothGatt == gatt) {
                notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(bluetoothGatt, descriptor, status);
        }

        /** Passed on first; then, on the current link, handled as data or (if not empty) a command. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            app.onCharacteristicWrite(bluetoothGatt, characteristic, status);
            if (bluetoothGatt != gatt) {
                return;
            }
            if (OTACore.DATA_UUID.equals(characteristic.getUuid())) {
                onData(value);
            } else if (value.length > 0) {
                onCommand(value);
            }
        }
    }

    /** Handles a command write: the test hooks first, then one answer per opcode (ff if unknown). */
    private void onCommand(byte[] command) {
        int opcode = command[0] & 0xff;
        if (opcode == dropAt) {
            dropAt = -1;
            handler.post(this::drop);
            return;
        }
        if (opcode == silentAt) {
            silentAt = -1;
            return;
        }
        switch (opcode) {
            case OP_MODE:
                answer(opcode, otaMode ? 1 : 0);
                break;
            case OP_ENTER_OTA:
                answer(opcode, 0);
                handler.post(() -> {
                    drop();
                    otaMode = true;
                });
                break;
            case OP_VERSION:
                answer(opcode, version);
                break;
            case OP_CHALLENGE:
                challenge = new byte[16];
                new SecureRandom().nextBytes(challenge);
                answer(opcode, challenge);
                break;
            case OP_KEY:
                answer(opcode, keyAnswerOk(Arrays.copyOfRange(command, 1, command.length)) ? 0 : 1);
                challenge = null;
                break;
            case OP_PARTITION:
                onHeader(command);
                break;
            case OP_APPLY:
                boolean ok = parts > 0 && checked == parts;
                answer(opcode, ok ? 0 : 1);
                if (ok) {
                    handler.post(() -> {
                        upgrades++;
                        parts = 0;
                        drop();
                        otaMode = false;
                    });
                }
                break;
            default:
                answer(opcode, 0xff);
        }
    }

    /** A partition header (index, count, address, size, CRC; little-endian): answers 00 and awaits the data, or 01. */
    private void onHeader(byte[] header) {
        if (header.length < 13) {
            answer(OP_PARTITION, 1);
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(header, 1, 12).order(ByteOrder.LITTLE_ENDIAN);
        part = buffer.get() & 0xff;
        parts = buffer.get() & 0xff;
        partAddress = buffer.getInt() & 0xffffffffL;
        partSize = buffer.getInt();
        partCrc = buffer.getShort() & 0xffff;
        if (part == 0) {
            image.clear();
            checked = 0;
        }
        boolean ok = part < parts && partSize > 0;
        received = ok ? new ByteArrayOutputStream() : null;
        answer(OP_PARTITION, ok ? 0 : 1);
    }

    /** Collects partition data; once the size is reached, checks the CRC, keeps the partition and answers. */
    private void onData(byte[] value) {
        if (received == null) {
            return;
        }
        received.write(value, 0, value.length);
        if (received.size() < partSize) {
            return;
        }
        byte[] data = received.toByteArray();
        received = null;
        boolean ok = data.length == partSize && crc16(data) == partCrc && !failCrc;
        failCrc = false;
        if (ok) {
            image.put(partAddress, data);
            checked++;
        }
        answer(OP_CRC, part, ok ? 0 : 1);
    }

    /** Whether answer is the current challenge encrypted with the key (AES-128 ECB). */
    private boolean keyAnswerOk(byte[] answer) {
        if (key == null || challenge == null) {
            return false;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Arrays.equals(cipher.doFinal(challenge), answer);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** Answers with the given values, one byte each. */
    private void answer(int opcode, int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) values[i];
        }
        answer(opcode, bytes);
    }

    /** A notification on the command characteristic: opcode | 80, then the bytes; posted. */
    private void answer(int opcode, byte[] bytes) {
        if (gatt == null || !notifying) {
            return;
        }
        byte[] value = new byte[bytes.length + 1];
        value[0] = (byte) (opcode | ANSWER);
        System.arraycopy(bytes, 0, value, 1, bytes.length);
        BluetoothGatt linkGatt = gatt;
        BluetoothGattCallback callback = app;
        BluetoothGattCharacteristic characteristic = cmd;
        handler.post(() -> {
            if (linkGatt == gatt) {
                callback.onCharacteristicChanged(linkGatt, characteristic, value);
            }
        });
    }

    /** Drops the current link, if any. */
    private void drop() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(linkAddress);
        }
    }

    /** CRC-16/CCITT-FALSE (polynomial 1021, start FFFF). */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte dataByte : data) {
            crc ^= (dataByte & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    /** Hex text (two characters a byte) to bytes. */
    private static byte[] hex(String hexText) {
        byte[] bytes = new byte[hexText.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

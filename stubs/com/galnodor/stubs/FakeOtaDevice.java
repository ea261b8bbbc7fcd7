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
        shadowOf(adapter.getRemoteDevice(appAddress)).setGattConnectionInterceptor(g -> onConnect(g, appAddress));
        shadowOf(adapter.getRemoteDevice(otaAddress)).setGattConnectionInterceptor(g -> onConnect(g, otaAddress));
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

    private ScanResult scanResult() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] adv = new byte[5 + n.length];
        adv[0] = 2;
        adv[1] = 0x01; // flags
        adv[2] = 0x06;
        adv[3] = (byte) (n.length + 1);
        adv[4] = 0x09; // complete local name
        System.arraycopy(n, 0, adv, 5, n.length);
        return new ScanResult(adapter.getRemoteDevice(address()), ScanRecord.parseFromBytes(adv), rssi,
                SystemClock.elapsedRealtimeNanos());
    }

    private void onConnect(BluetoothGatt g, String at) {
        if (!advertising || gatt != null || !at.equals(address())) return;
        BluetoothGattService service = new BluetoothGattService(OTACore.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        cmd = new BluetoothGattCharacteristic(OTACore.CMD_UUID, PROPERTY_WRITE | PROPERTY_NOTIFY, PERMISSION_WRITE);
        cmd.addDescriptor(new BluetoothGattDescriptor(OTACore.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(cmd);
        service.addCharacteristic(new BluetoothGattCharacteristic(OTACore.DATA_UUID, PROPERTY_WRITE_NO_RESPONSE, PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(g);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(cmd);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        gatt = g;
        linkAddress = at;
        notifying = false;
        received = null;
        handler.post(() -> shadow.notifyConnection(at));
    }

    /** Sits in front of the app's callback to see each write. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) gatt = null;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (g == gatt) notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (g != gatt) return;
            if (OTACore.DATA_UUID.equals(c.getUuid())) onData(value);
            else if (value.length > 0) onCommand(value);
        }
    }

    private void onCommand(byte[] v) {
        int op = v[0] & 0xff;
        if (op == dropAt) {
            dropAt = -1;
            handler.post(this::drop);
            return;
        }
        if (op == silentAt) {
            silentAt = -1;
            return;
        }
        switch (op) {
            case OP_MODE:
                answer(op, otaMode ? 1 : 0);
                break;
            case OP_ENTER_OTA:
                answer(op, 0);
                handler.post(() -> {
                    drop();
                    otaMode = true;
                });
                break;
            case OP_VERSION:
                answer(op, version);
                break;
            case OP_CHALLENGE:
                challenge = new byte[16];
                new SecureRandom().nextBytes(challenge);
                answer(op, challenge);
                break;
            case OP_KEY:
                answer(op, keyAnswerOk(Arrays.copyOfRange(v, 1, v.length)) ? 0 : 1);
                challenge = null;
                break;
            case OP_PARTITION:
                onHeader(v);
                break;
            case OP_APPLY:
                boolean ok = parts > 0 && checked == parts;
                answer(op, ok ? 0 : 1);
                if (ok) handler.post(() -> {
                    upgrades++;
                    parts = 0;
                    drop();
                    otaMode = false;
                });
                break;
            default:
                answer(op, 0xff);
        }
    }

    private void onHeader(byte[] v) {
        if (v.length < 13) {
            answer(OP_PARTITION, 1);
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(v, 1, 12).order(ByteOrder.LITTLE_ENDIAN);
        part = b.get() & 0xff;
        parts = b.get() & 0xff;
        partAddress = b.getInt() & 0xffffffffL;
        partSize = b.getInt();
        partCrc = b.getShort() & 0xffff;
        if (part == 0) {
            image.clear();
            checked = 0;
        }
        boolean ok = part < parts && partSize > 0;
        received = ok ? new ByteArrayOutputStream() : null;
        answer(OP_PARTITION, ok ? 0 : 1);
    }

    private void onData(byte[] v) {
        if (received == null) return;
        received.write(v, 0, v.length);
        if (received.size() < partSize) return;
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

    private boolean keyAnswerOk(byte[] answer) {
        if (key == null || challenge == null) return false;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Arrays.equals(cipher.doFinal(challenge), answer);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    private void answer(int op, int... status) {
        byte[] v = new byte[status.length];
        for (int i = 0; i < v.length; i++) v[i] = (byte) status[i];
        answer(op, v);
    }

    /** A notification on the command characteristic: op | 80, then the bytes; posted. */
    private void answer(int op, byte[] bytes) {
        if (gatt == null || !notifying) return;
        byte[] v = new byte[bytes.length + 1];
        v[0] = (byte) (op | ANSWER);
        System.arraycopy(bytes, 0, v, 1, bytes.length);
        BluetoothGatt g = gatt;
        BluetoothGattCallback callback = app;
        BluetoothGattCharacteristic c = cmd;
        handler.post(() -> {
            if (g == gatt) callback.onCharacteristicChanged(g, c, v);
        });
    }

    private void drop() {
        if (gatt != null) shadowOf(gatt).notifyDisconnection(linkAddress);
    }

    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
        }
        return crc;
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }
}

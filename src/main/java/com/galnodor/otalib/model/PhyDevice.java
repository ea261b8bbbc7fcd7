/*
 * Holds one Bluetooth device as found by a scan: its name, address, signal strength, last-update
 * time and bond state. It also holds mutable fields that the upgrade screens set: a selection
 * flag, a status message, an OTA type and a progress value. The ScanResult constructor reads the
 * scan fields and forwards to the six-argument constructor. The five-argument constructor also
 * forwards to it, with bonded set to false.
 */
package com.galnodor.otalib.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public class PhyDevice {
    private String realName;
    private String macAddress;
    /**
     * Null from every constructor; it is set only through setOriginalMacAddress.
     */
    private String originalMacAddress;
    private int rssi;
    private long lastUpdateDate;
    private BluetoothDevice device;
    private boolean bonded;
    private boolean select;
    private String otaMsg;
    private int otaType;
    /**
     * Upgrade progress; UpgradeDeviceAdapter shows it truncated to a whole percent, so 42.7 reads
     * 42%.
     */
    private float process;

    /**
     * Suppresses lint's missing-permission check for getBondState. realName is null when the
     * result has no scan record or the record carries no name. lastUpdateDate is the time of
     * construction, not the time of the scan.
     */
    @SuppressLint("MissingPermission")
    public PhyDevice(ScanResult result) {
        this(result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName(),
                result.getDevice().getAddress(), result.getRssi(), System.currentTimeMillis(), result.getDevice(),
                result.getDevice().getBondState() == BluetoothDevice.BOND_BONDED);
    }

    public PhyDevice(String realName, String macAddress, int rssi, long lastUpdateDate, BluetoothDevice device) {
        this(realName, macAddress, rssi, lastUpdateDate, device, false);
    }

    public PhyDevice(String realName, String macAddress, int rssi, long lastUpdateDate, BluetoothDevice device, boolean bonded) {
        this.realName = realName;
        this.macAddress = macAddress;
        this.rssi = rssi;
        this.lastUpdateDate = lastUpdateDate;
        this.device = device;
        this.bonded = bonded;
    }

    public String getRealName() {
        return realName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * The app-mode address once the device moved to its OTA-mode address; null before.
     */
    public String getOriginalMacAddress() {
        return originalMacAddress;
    }

    public void setOriginalMacAddress(String originalMacAddress) {
        this.originalMacAddress = originalMacAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public boolean isBonded() {
        return bonded;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getOtaMsg() {
        return otaMsg;
    }

    public void setOtaMsg(String otaMsg) {
        this.otaMsg = otaMsg;
    }

    public int getOtaType() {
        return otaType;
    }

    public void setOtaType(int otaType) {
        this.otaType = otaType;
    }

    public float getProcess() {
        return process;
    }

    public void setProcess(float process) {
        this.process = process;
    }
}

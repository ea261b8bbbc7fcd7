/*
 * Serves as the common base for screens. It builds the view binding by reflection from the
 * subclass's generic argument, makes it the content view and then calls the argument-less onCreate
 * hook. Subclasses override onRegister for work that must run before super.onCreate, and onCreate
 * for their own setup, by which time binding is set. The other helpers wrap toasts, navigation,
 * SDK level checks, runtime permission checks and Bluetooth or location state queries.
 */
package com.galnodor.ota.basic;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.viewbinding.ViewBinding;

import com.galnodor.ota.OtaApp;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of every screen: inflates VB (the class's type argument) through its static
 * inflate(LayoutInflater), sets it as content, then calls onCreate().
 */
public abstract class PhyActivity<VB extends ViewBinding> extends BasicActivity {
    /**
     * Null until inflateBinding runs inside onCreate(Bundle), so it must not be used from
     * onRegister.
     */
    protected VB binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Result launchers must be registered before the activity is started.
        onRegister();
        super.onCreate(savedInstanceState);
        binding = inflateBinding();
        setContentView(binding.getRoot());
        onCreate();
    }

    /**
     * Called before super.onCreate, while binding is still null.
     */
    protected void onRegister() {
    }

    protected abstract void onCreate();

    @SuppressWarnings("unchecked")
    private VB inflateBinding() {
        // Walks up from the concrete class to the first parameterized supertype. With class A
        // extends PhyActivity<ActivityAboutBinding> and class B extends A, B's superclass A is a
        // plain Class, so the loop moves on and stops at PhyActivity<ActivityAboutBinding>.
        Type type = getClass().getGenericSuperclass();
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        // Takes the first type argument, which must be a concrete class; if it were a type
        // variable, this cast would throw ClassCastException.
        Class<?> bindingClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
        try {
            // inflate is static, so the receiver is null; each generated binding exposes
            // inflate(LayoutInflater), which inflates without a parent.
            return (VB) bindingClass.getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
        } catch (ReflectiveOperationException e) {
            // A missing inflate method, or an exception thrown inside it, makes onCreate fail with
            // an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    protected void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void jumpActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    protected void back(Toolbar toolbar) {
        // Goes through onBackPressed, so any back handling the screen has installed still runs;
        // backAndFinish skips that and finishes directly.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    protected void backAndFinish(Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    protected void exitTheProgram() {
        // Finishes every activity registered with the shared manager, not only this one.
        OtaApp.getActivityManager().finishAll();
    }

    protected boolean isAndroid11() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    protected boolean isAndroid12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    protected boolean isAndroid13() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    protected boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected boolean hasStorage() {
        // Both read and write must be granted; if either is missing, the result is false.
        return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * All-files access (Android 11+); before Android 11 the storage permissions stand for it.
     */
    protected boolean isStorageManager() {
        return isAndroid11() ? Environment.isExternalStorageManager() : hasStorage();
    }

    protected boolean isOpenBluetooth() {
        // getAdapter returns null on a device without Bluetooth, and that case is reported as off.
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    protected boolean isOpenLocation() {
        return LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(Context.LOCATION_SERVICE));
    }

    protected boolean hasAccessFineLocation() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    protected boolean hasBluetoothConnect() {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions added in Android 12 (API
        // 31), the level isAndroid12 tests for.
        return hasPermission(Manifest.permission.BLUETOOTH_CONNECT);
    }

    protected boolean hasBluetoothScan() {
        return hasPermission(Manifest.permission.BLUETOOTH_SCAN);
    }
}

package com.galnodor.ota.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galnodor.ota.R;

/**
 * A view binding for the should_enable_bluetooth layout file
 */
public final class ShouldEnableBluetoothBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    private ShouldEnableBluetoothBinding(
            @NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout for should_enable_bluetooth
     * @param inflater The layout inflater
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldEnableBluetoothBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates the layout for should_enable_bluetooth
     * @param inflater The layout inflater
     * @param parent The parent ViewGroup
     * @param attachToParent If true, attaches the inflated layout to parent
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldEnableBluetoothBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; parent, when given, supplies layout params only.
        View root = inflater.inflate(R.layout.should_enable_bluetooth, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }
    
    /**
     * Binds the layout to a view hierarchy
     * @param view The root view of the layout
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldEnableBluetoothBinding bind(@NonNull View view) {
        // This layout has no child views to look up, so the only checks are a non-null root and,
        // in the cast below, that it is a LinearLayout.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        
        // A root that is not a LinearLayout throws ClassCastException here.
        return new ShouldEnableBluetoothBinding((LinearLayout) view);
    }
}

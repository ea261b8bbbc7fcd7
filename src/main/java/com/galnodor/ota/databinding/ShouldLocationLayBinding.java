package com.galnodor.ota.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galnodor.ota.R;

/**
 * A view binding for the should_location_lay layout file
 */
public final class ShouldLocationLayBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final LinearLayout requestLocationLay;
    
    private ShouldLocationLayBinding(
            @NonNull LinearLayout rootView, 
            @NonNull LinearLayout requestLocationLay) {
        this.rootView = rootView;
        this.requestLocationLay = requestLocationLay;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout for should_location_lay
     * @param inflater The layout inflater
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldLocationLayBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates the layout for should_location_lay
     * @param inflater The layout inflater
     * @param parent The parent ViewGroup
     * @param attachToParent If true, attaches the inflated layout to parent
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldLocationLayBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, then added below only when attachToParent is true.
        View root = inflater.inflate(R.layout.should_location_lay, parent, false);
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
    public static ShouldLocationLayBinding bind(@NonNull View view) {
        // The only view this binding needs is the root, so no ID lookup can fail; only a null root
        // is rejected.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        
        // request_location_lay is the root itself, so requestLocationLay and getRoot return the
        // same object.
        LinearLayout requestLocationLay = (LinearLayout) view;
        return new ShouldLocationLayBinding((LinearLayout) view, requestLocationLay);
    }
}

package com.galnodor.ota.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galnodor.ota.R;

/**
 * A view binding for the should_enable_location layout file
 */
public final class ShouldEnableLocationBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    private ShouldEnableLocationBinding(
            @NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout for should_enable_location
     * @param inflater The layout inflater
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldEnableLocationBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates the layout for should_enable_location
     * @param inflater The layout inflater
     * @param parent The parent ViewGroup
     * @param attachToParent If true, attaches the inflated layout to parent
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldEnableLocationBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // parent is used for layout params only; attachToParent alone decides whether the view is
        // added.
        View root = inflater.inflate(R.layout.should_enable_location, parent, false);
        if (attachToParent) {
            // A null parent with attachToParent true throws here.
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
    public static ShouldEnableLocationBinding bind(@NonNull View view) {
        // No child lookups are made for this layout, so a null root is the only failure checked
        // here.
        if (view == null) {
            throw new NullPointerException("rootView");
        }
        
        // The root must be a LinearLayout or this cast throws.
        return new ShouldEnableLocationBinding((LinearLayout) view);
    }
}

package com.galnodor.ota.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galnodor.ota.R;

/**
 * A view binding for the should_storage_lay layout file
 */
public final class ShouldStorageLayBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final MaterialButton btnRequestStoragePermission;
    
    @NonNull
    public final LinearLayout requestLocationLay;
    
    private ShouldStorageLayBinding(
            @NonNull LinearLayout rootView, 
            @NonNull MaterialButton btnRequestStoragePermission, 
            @NonNull LinearLayout requestLocationLay) {
        this.rootView = rootView;
        this.btnRequestStoragePermission = btnRequestStoragePermission;
        this.requestLocationLay = requestLocationLay;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout for should_storage_lay
     * @param inflater The layout inflater
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldStorageLayBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates the layout for should_storage_lay
     * @param inflater The layout inflater
     * @param parent The parent ViewGroup
     * @param attachToParent If true, attaches the inflated layout to parent
     * @return The corresponding binding class
     */
    @NonNull
    public static ShouldStorageLayBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // parent shapes the layout params only; whether the view is added depends solely on
        // attachToParent.
        View root = inflater.inflate(R.layout.should_storage_lay, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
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
    public static ShouldStorageLayBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // The button is the only child looked up; id is set first so a miss is reported by
            // name.
            id = R.id.btn_request_storage_permission;
            // findChildViewById searches below the root and never matches the root itself.
            MaterialButton btnRequestStoragePermission = ViewBindings.findChildViewById(view, id);
            if (btnRequestStoragePermission == null) {
                break missingId;
            }
            
            // requestLocationLay is the root view itself, not a looked-up child, so it shares its
            // object with getRoot.
            LinearLayout requestLocationLay = (LinearLayout) view;
            return new ShouldStorageLayBinding((LinearLayout) view, btnRequestStoragePermission, requestLocationLay);
        }
        // Reached only when the button was not found under the root.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

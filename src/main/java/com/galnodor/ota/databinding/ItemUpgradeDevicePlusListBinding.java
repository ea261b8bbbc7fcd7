package com.galnodor.ota.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

/**
 * A view binding for the item_upgrade_device_plus_list layout file
 */
public final class ItemUpgradeDevicePlusListBinding implements ViewBinding {
    
    @NonNull
    private final ConstraintLayout rootView;
    
    @NonNull
    public final Guideline guideline4;
    
    @NonNull
    public final TextView tvDeviceAddress;
    
    @NonNull
    public final TextView tvDeviceName;
    
    @NonNull
    public final TextView tvStatus;
    
    private ItemUpgradeDevicePlusListBinding(
            @NonNull ConstraintLayout rootView, 
            @NonNull Guideline guideline4, 
            @NonNull TextView tvDeviceAddress, 
            @NonNull TextView tvDeviceName, 
            @NonNull TextView tvStatus) {
        this.rootView = rootView;
        this.guideline4 = guideline4;
        this.tvDeviceAddress = tvDeviceAddress;
        this.tvDeviceName = tvDeviceName;
        this.tvStatus = tvStatus;
    }
    
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout for item_upgrade_device_plus_list
     * @param inflater The layout inflater
     * @return The corresponding binding class
     */
    @NonNull
    public static ItemUpgradeDevicePlusListBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates the layout for item_upgrade_device_plus_list
     * @param inflater The layout inflater
     * @param parent The parent ViewGroup
     * @param attachToParent If true, attaches the inflated layout to parent
     * @return The corresponding binding class
     */
    @NonNull
    public static ItemUpgradeDevicePlusListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // parent supplies only the layout params here; adding the view happens below, so bind gets
        // the inflated root either way.
        View root = inflater.inflate(R.layout.item_upgrade_device_plus_list, parent, false);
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
    public static ItemUpgradeDevicePlusListBinding bind(@NonNull View view) {
        int id;
        // Lookups run in field order and stop at the first miss, so with several views absent the
        // guideline is reported first.
        missingId: {
            id = R.id.guideline4;
            // A Guideline counts as a view in this layout, so a layout without it fails to bind
            // just as a missing TextView would.
            Guideline guideline4 = ViewBindings.findChildViewById(view, id);
            if (guideline4 == null) {
                break missingId;
            }
            
            id = R.id.tv_device_address;
            TextView tvDeviceAddress = ViewBindings.findChildViewById(view, id);
            if (tvDeviceAddress == null) {
                break missingId;
            }
            
            id = R.id.tv_device_name;
            TextView tvDeviceName = ViewBindings.findChildViewById(view, id);
            if (tvDeviceName == null) {
                break missingId;
            }
            
            id = R.id.tv_status;
            TextView tvStatus = ViewBindings.findChildViewById(view, id);
            if (tvStatus == null) {
                break missingId;
            }
            
            // The root is cast, not checked; a layout whose root is not a ConstraintLayout throws
            // ClassCastException.
            return new ItemUpgradeDevicePlusListBinding((ConstraintLayout) view, guideline4, tvDeviceAddress, tvDeviceName, tvStatus);
        }
        // id still holds the ID of the failed lookup, which is turned into its resource name for
        // the message.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

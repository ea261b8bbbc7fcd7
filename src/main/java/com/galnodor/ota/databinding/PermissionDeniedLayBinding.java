package com.galnodor.ota.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

/**
 * A view binding for the permission_denied_lay layout file
 */
public final class PermissionDeniedLayBinding implements ViewBinding {
    
    @NonNull
    private final LinearLayout rootView;
    
    @NonNull
    public final ImageView imageView;
    
    @NonNull
    public final TextView textView2;
    
    private PermissionDeniedLayBinding(
            @NonNull LinearLayout rootView, 
            @NonNull ImageView imageView, 
            @NonNull TextView textView2) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.textView2 = textView2;
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout for permission_denied_lay
     * @param inflater The layout inflater
     * @return The corresponding binding class
     */
    @NonNull
    public static PermissionDeniedLayBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates the layout for permission_denied_lay
     * @param inflater The layout inflater
     * @param parent The parent ViewGroup
     * @param attachToParent If true, attaches the inflated layout to parent
     * @return The corresponding binding class
     */
    @NonNull
    public static PermissionDeniedLayBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that attachToParent is honoured only by the explicit addView
        // below.
        View root = inflater.inflate(R.layout.permission_denied_lay, parent, false);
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
    public static PermissionDeniedLayBinding bind(@NonNull View view) {
        int id;
        // id is set before each lookup so the message after this block names the view that was
        // missing.
        missingId: {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(view, id);
            if (imageView == null) {
                break missingId;
            }
            
            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(view, id);
            if (textView2 == null) {
                break missingId;
            }
            
            // Built only when both children were found; the root must be a LinearLayout or the
            // cast throws.
            return new PermissionDeniedLayBinding((LinearLayout) view, imageView, textView2);
        }
        // Reached only when imageView or textView2 was not found.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

package com.galnodor.ota.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

/**
 * A view binding for the item_test_file_list layout file
 */
public final class ItemTestFileListBinding implements ViewBinding {
    
    /**
     * The root view is also exposed as itemFileLay; both fields hold the same object.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;
    
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout itemFileLay;
    
    @NonNull
    public final android.widget.ImageView ivFile;
    
    @NonNull
    public final android.widget.TextView tvFileName;
    
    @NonNull
    public final android.widget.TextView tvFilePath;
    
    private ItemTestFileListBinding(
            @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView, 
            @NonNull androidx.constraintlayout.widget.ConstraintLayout itemFileLay, 
            @NonNull android.widget.ImageView ivFile, 
            @NonNull android.widget.TextView tvFileName, 
            @NonNull android.widget.TextView tvFilePath) {
        this.rootView = rootView;
        this.itemFileLay = itemFileLay;
        this.ivFile = ivFile;
        this.tvFileName = tvFileName;
        this.tvFilePath = tvFilePath;
    }
    
    @Override
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }
    
    /**
     * Inflates the layout for item_test_file_list
     * @param inflater The layout inflater
     * @return The corresponding binding class
     */
    @NonNull
    public static ItemTestFileListBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
    
    /**
     * Inflates the layout for item_test_file_list
     * @param inflater The layout inflater
     * @param parent The parent ViewGroup
     * @param attachToParent If true, attaches the inflated layout to parent
     * @return The corresponding binding class
     */
    @NonNull
    public static ItemTestFileListBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Passing false uses parent only to build layout params, so attaching stays under this
        // method's control and bind always receives the inflated root.
        View root = inflater.inflate(R.layout.item_test_file_list, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, or this call throws.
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
    public static ItemTestFileListBinding bind(@NonNull View view) {
        int id;
        // Each lookup stores its ID in id before searching, so breaking out of this block reports
        // the first ID that was not found.
        missingId: {
            // item_file_lay is the root itself, which findChildViewById never matches, so it is
            // cast instead of looked up; a root that is not a ConstraintLayout throws
            // ClassCastException.
            androidx.constraintlayout.widget.ConstraintLayout itemFileLay = (androidx.constraintlayout.widget.ConstraintLayout) view;
            
            id = R.id.iv_file;
            android.widget.ImageView ivFile = ViewBindings.findChildViewById(view, id);
            if (ivFile == null) {
                break missingId;
            }
            
            id = R.id.tv_file_name;
            android.widget.TextView tvFileName = ViewBindings.findChildViewById(view, id);
            if (tvFileName == null) {
                break missingId;
            }
            
            id = R.id.tv_file_path;
            android.widget.TextView tvFilePath = ViewBindings.findChildViewById(view, id);
            if (tvFilePath == null) {
                break missingId;
            }
            
            return new ItemTestFileListBinding((androidx.constraintlayout.widget.ConstraintLayout) view, itemFileLay, ivFile, tvFileName, tvFilePath);
        }
        // Reached only through a break, when id holds the ID whose lookup returned null.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

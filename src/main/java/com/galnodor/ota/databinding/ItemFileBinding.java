/*
 * Binds one file row to typed fields. The adapter calls inflate with the RecyclerView as parent
 * and false for attachment, and bind then looks up the content area, the delete label and the two
 * texts. The first missing id makes bind throw a NullPointerException with that id's name, so each
 * holder gets a binding with all four views present.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

/**
 * Binding for item_file: layContent (name and path) fills the row; tvDelete, the last child, lies
 * past its right edge until SlideRecyclerView slides the row open.
 */
public final class ItemFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The adapter puts its row-tap handler on this view rather than on the root, so a tap on
   * tvDelete is not also reported as a row tap.
   */
  @NonNull
  public final LinearLayout layContent;

  /**
   * Gets its own click handler in the adapter, which reports it to the child listener.
   */
  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFilePath;

  private ItemFileBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layContent,
      @NonNull TextView tvDelete, @NonNull TextView tvFileName, @NonNull TextView tvFilePath) {
    this.rootView = rootView;
    this.layContent = layContent;
    this.tvDelete = tvDelete;
    this.tvFileName = tvFileName;
    this.tvFilePath = tvFilePath;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is still passed to inflate so the row's layout_ attributes are resolved against
    // it, while attachment is left to RecyclerView, which adds rows itself.
    View root = inflater.inflate(R.layout.item_file, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFileBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to the view that could not be found; only a
    // full set of four reaches the return.
    missingId: {
      id = R.id.lay_content;
      LinearLayout layContent = ViewBindings.findChildViewById(rootView, id);
      if (layContent == null) {
        break missingId;
      }

      id = R.id.tv_delete;
      TextView tvDelete = ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tv_file_path;
      TextView tvFilePath = ViewBindings.findChildViewById(rootView, id);
      if (tvFilePath == null) {
        break missingId;
      }

      // The cast requires the row's top view to be a LinearLayout.
      return new ItemFileBinding((LinearLayout) rootView, layContent, tvDelete, tvFileName,
          tvFilePath);
    }
    // getResourceName gives the missing id's package:type/entry name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the dialog_file layout under a LinearLayout root to a SlideRecyclerView, rvFile, and a
 * TextView. bind finds rv_file first and textView second. If either is absent, it throws
 * NullPointerException naming the resource of the first missing id; otherwise it returns a binding
 * with both fields set.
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
import com.galnodor.ota.utils.SlideRecyclerView;

public final class DialogFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as SlideRecyclerView, so the view under rv_file must be that class or a subclass, or the
   * assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final SlideRecyclerView rvFile;

  @NonNull
  public final TextView textView;

  private DialogFileBinding(@NonNull LinearLayout rootView, @NonNull SlideRecyclerView rvFile,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.rvFile = rvFile;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached returns the layout root that bind needs. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.rv_file;
      SlideRecyclerView rvFile = ViewBindings.findChildViewById(rootView, id);
      if (rvFile == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The cast needs the layout's top view to be a LinearLayout.
      return new DialogFileBinding((LinearLayout) rootView, rvFile, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

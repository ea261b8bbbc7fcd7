/*
 * Wraps the placeholder layout's top view and nothing else. bind checks only that the given view
 * is not null and casts it to LinearLayout, while inflate creates the layout and passes its top
 * view to bind.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galnodor.ota.R;

/**
 * Binding for empty_lay, the "nothing found" placeholder. It has no child with an id; layouts that
 * include it bind it through bind(view).
 */
public final class EmptyLayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private EmptyLayBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyLayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyLayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added only when asked, so the value passed to bind is the
    // placeholder's own top view.
    View root = inflater.inflate(R.layout.empty_lay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyLayBinding bind(@NonNull View rootView) {
    // @NonNull is not enforced at runtime, so null is checked here and the message names the
    // parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the given view is not a LinearLayout.
    return new EmptyLayBinding((LinearLayout) rootView);
  }
}

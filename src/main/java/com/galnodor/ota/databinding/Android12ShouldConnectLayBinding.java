/*
 * Binds the android12_should_connect_lay layout, whose only exposed view is its LinearLayout root,
 * available both from getRoot and as requestLocationLay. bind does no child lookups, so it fails
 * only on a null view or on a root that is not a LinearLayout.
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

public final class Android12ShouldConnectLayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same view as rootView, not to a child.
   */
  @NonNull
  public final LinearLayout requestLocationLay;

  private Android12ShouldConnectLayBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout requestLocationLay) {
    this.rootView = rootView;
    this.requestLocationLay = requestLocationLay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Android12ShouldConnectLayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Android12ShouldConnectLayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root for bind.
    View root = inflater.inflate(R.layout.android12_should_connect_lay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Android12ShouldConnectLayBinding bind(@NonNull View rootView) {
    // The explicit check throws a NullPointerException labelled rootView before the cast is
    // reached.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout requestLocationLay = (LinearLayout) rootView;

    return new Android12ShouldConnectLayBinding((LinearLayout) rootView, requestLocationLay);
  }
}

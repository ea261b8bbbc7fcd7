/*
 * Binds the android12_should_scan_lay layout by wrapping its LinearLayout root, which is exposed
 * both by getRoot and as requestLocationLay. No child views are looked up, so bind only rejects a
 * null view and, through its cast, a root of another type.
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

public final class Android12ShouldScanLayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the root view itself; bind passes the same cast reference to both fields.
   */
  @NonNull
  public final LinearLayout requestLocationLay;

  private Android12ShouldScanLayBinding(@NonNull LinearLayout rootView,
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
  public static Android12ShouldScanLayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Android12ShouldScanLayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so that bind receives the layout root. addView attaches it when requested,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.android12_should_scan_lay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Android12ShouldScanLayBinding bind(@NonNull View rootView) {
    // Rejects null with a NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    LinearLayout requestLocationLay = (LinearLayout) rootView;

    return new Android12ShouldScanLayBinding((LinearLayout) rootView, requestLocationLay);
  }
}

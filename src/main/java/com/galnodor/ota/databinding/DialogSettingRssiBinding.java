/*
 * Provides typed access to the RSSI settings dialog layout: a ConstraintLayout root containing a
 * LinearLayout, a toolbar, a seek bar and three text views. The static inflate overloads load the
 * layout resource and delegate to bind, which resolves the six children by ID in field order and
 * builds the binding through the private constructor. If any child is absent, bind throws instead
 * of returning, so a binding never holds a null view.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.galnodor.ota.R;

public final class DialogSettingRssiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final AppCompatSeekBar sbRssi;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvRssi;

  @NonNull
  public final TextView tvSubmit;

  private DialogSettingRssiBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linearLayout2, @NonNull MaterialToolbar materialToolbar,
      @NonNull AppCompatSeekBar sbRssi, @NonNull TextView tvCancel, @NonNull TextView tvRssi,
      @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.linearLayout2 = linearLayout2;
    this.materialToolbar = materialToolbar;
    this.sbRssi = sbRssi;
    this.tvCancel = tvCancel;
    this.tvRssi = tvRssi;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingRssiBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root has no layout params from a container until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingRssiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_setting_rssi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingRssiBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // linearLayout2 is looked up from rootView like the others; the search covers nested views,
      // so sb_rssi and the text views are found whether or not they sit inside it.
      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.materialToolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.sb_rssi;
      AppCompatSeekBar sbRssi = ViewBindings.findChildViewById(rootView, id);
      if (sbRssi == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_rssi;
      TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvRssi == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      // The arguments follow constructor order; swapping two TextView arguments, such as tvCancel
      // and tvRssi, would compile but bind the wrong views.
      return new DialogSettingRssiBinding((ConstraintLayout) rootView, linearLayout2,
          materialToolbar, sbRssi, tvCancel, tvRssi, tvSubmit);
    }
    // id still holds the value set just before the failed lookup, for example R.id.sb_rssi if
    // linearLayout2 and materialToolbar were found but the seek bar was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

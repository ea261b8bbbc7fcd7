/*
 * Maps the MAC settings dialog layout onto seven final fields: a checkbox, an edit text, a clear
 * icon, three text views and a plain view, with a LinearLayout as root. An instance comes from
 * inflate, which creates the view tree and passes it to bind, or from bind on a tree the caller
 * already has. bind searches for each child in turn and returns a binding only when all seven
 * exist; the first absent one ends the search with a NullPointerException carrying its resource
 * name.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

public final class DialogSettingMacBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbFormatCheck;

  @NonNull
  public final EditText etMac;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvSubmit;

  @NonNull
  public final View vLine;

  /**
   * Private so that every instance passes through bind's checks; the arguments arrive in the same
   * order as the lookups.
   */
  private DialogSettingMacBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbFormatCheck,
      @NonNull EditText etMac, @NonNull ImageView ivClear, @NonNull TextView tvCancel,
      @NonNull TextView tvNum, @NonNull TextView tvSubmit, @NonNull View vLine) {
    this.rootView = rootView;
    this.cbFormatCheck = cbFormatCheck;
    this.etMac = etMac;
    this.ivClear = ivClear;
    this.tvCancel = tvCancel;
    this.tvNum = tvNum;
    this.tvSubmit = tvSubmit;
    this.vLine = vLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingMacBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingMacBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the root is returned detached even if parent is non-null, and
    // parent then only supplies layout params.
    View root = inflater.inflate(R.layout.dialog_setting_mac, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingMacBinding bind(@NonNull View rootView) {
    int id;
    // The CheckBox lookup runs first, so if both cb_format_check and et_mac were absent, only
    // cb_format_check would be named in the exception.
    missingId: {
      id = R.id.cb_format_check;
      CheckBox cbFormatCheck = ViewBindings.findChildViewById(rootView, id);
      if (cbFormatCheck == null) {
        break missingId;
      }

      id = R.id.et_mac;
      EditText etMac = ViewBindings.findChildViewById(rootView, id);
      if (etMac == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      id = R.id.v_line;
      View vLine = ViewBindings.findChildViewById(rootView, id);
      if (vLine == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout, matching the return type of getRoot;
      // any other root type throws ClassCastException here.
      return new DialogSettingMacBinding((LinearLayout) rootView, cbFormatCheck, etMac, ivClear,
          tvCancel, tvNum, tvSubmit, vLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

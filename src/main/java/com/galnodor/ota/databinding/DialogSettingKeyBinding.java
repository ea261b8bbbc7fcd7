/*
 * Gives the key settings dialog layout a typed handle: an edit text, a clear icon, cancel and
 * submit text views, a text view named tvNum and a plain View named vLine, all under a
 * LinearLayout root. The two inflate overloads differ only in whether a parent is supplied, and
 * both end in bind, which requires all six IDs and throws otherwise. Callers then read the public
 * final fields, and getRoot returns the same LinearLayout that bind received.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

public final class DialogSettingKeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etKey;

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

  private DialogSettingKeyBinding(@NonNull LinearLayout rootView, @NonNull EditText etKey,
      @NonNull ImageView ivClear, @NonNull TextView tvCancel, @NonNull TextView tvNum,
      @NonNull TextView tvSubmit, @NonNull View vLine) {
    this.rootView = rootView;
    this.etKey = etKey;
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
  public static DialogSettingKeyBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no layout params from a parent, and
    // the caller must add it to a window or container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingKeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_setting_key, parent, false);
    // Attachment is done here rather than by the inflater, so the root returned below is always
    // the inflated layout; addView appends it as the last child of parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingKeyBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.et_key;
      EditText etKey = ViewBindings.findChildViewById(rootView, id);
      if (etKey == null) {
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

      return new DialogSettingKeyBinding((LinearLayout) rootView, etKey, ivClear, tvCancel, tvNum,
          tvSubmit, vLine);
    }
    // Only a break reaches this line, so id holds the ID of the first view not found, for example
    // R.id.tv_num when et_key, iv_clear and tv_cancel were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

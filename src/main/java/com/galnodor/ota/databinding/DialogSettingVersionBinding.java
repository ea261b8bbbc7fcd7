/*
 * Binds the version settings dialog layout, a LinearLayout root with an edit text, a clear icon,
 * four text views and a plain view. inflate turns the layout resource into views and calls bind,
 * which looks up all seven children by ID and passes them to the private constructor in the same
 * order. A binding exists only when every lookup succeeded; otherwise bind throws
 * NullPointerException naming the first missing ID. getRoot returns the root view that was passed
 * to bind.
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

public final class DialogSettingVersionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etVersion;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final TextView tvCancel;

  /**
   * tvClear is a text view separate from the ivClear image, and bind requires both.
   */
  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvNum;

  @NonNull
  public final TextView tvSubmit;

  @NonNull
  public final View vLine;

  private DialogSettingVersionBinding(@NonNull LinearLayout rootView, @NonNull EditText etVersion,
      @NonNull ImageView ivClear, @NonNull TextView tvCancel, @NonNull TextView tvClear,
      @NonNull TextView tvNum, @NonNull TextView tvSubmit, @NonNull View vLine) {
    this.rootView = rootView;
    this.etVersion = etVersion;
    this.ivClear = ivClear;
    this.tvCancel = tvCancel;
    this.tvClear = tvClear;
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
  public static DialogSettingVersionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is non-null, the layout root is created with parent's layout params, yet it
    // stays unattached unless attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_setting_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingVersionBinding bind(@NonNull View rootView) {
    int id;
    // If tv_clear were absent, the checks for et_version, iv_clear and tv_cancel would pass, id
    // would be set to R.id.tv_clear, that lookup would return null, and control would jump past
    // the return to the throw.
    missingId: {
      id = R.id.et_version;
      EditText etVersion = ViewBindings.findChildViewById(rootView, id);
      if (etVersion == null) {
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

      id = R.id.tv_clear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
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

      return new DialogSettingVersionBinding((LinearLayout) rootView, etVersion, ivClear, tvCancel,
          tvClear, tvNum, tvSubmit, vLine);
    }
    // Only failure paths reach this line; getResourceName may itself throw
    // Resources.NotFoundException if id does not resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the connection-priority settings dialog: a ConstraintLayout root with a toolbar, a radio
 * group, four radio buttons and cancel and submit text views. Instances come only from the static
 * factories; inflate builds the tree from the layout resource and delegates to bind, which
 * resolves all eight child views before calling the private constructor. Every field is final and
 * non-null once construction returns, and the binding holds the view objects themselves.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.galnodor.ota.R;

public final class DialogSettingConnectionPriorityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialToolbar materialToolbar;

  @NonNull
  public final MaterialRadioButton rbBalanced;

  @NonNull
  public final MaterialRadioButton rbHigh;

  @NonNull
  public final MaterialRadioButton rbLowPower;

  @NonNull
  public final MaterialRadioButton rbNoSetting;

  @NonNull
  public final RadioGroup rgConnectionPriority;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvSubmit;

  private DialogSettingConnectionPriorityBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialToolbar materialToolbar, @NonNull MaterialRadioButton rbBalanced,
      @NonNull MaterialRadioButton rbHigh, @NonNull MaterialRadioButton rbLowPower,
      @NonNull MaterialRadioButton rbNoSetting, @NonNull RadioGroup rgConnectionPriority,
      @NonNull TextView tvCancel, @NonNull TextView tvSubmit) {
    this.rootView = rootView;
    this.materialToolbar = materialToolbar;
    this.rbBalanced = rbBalanced;
    this.rbHigh = rbHigh;
    this.rbLowPower = rbLowPower;
    this.rbNoSetting = rbNoSetting;
    this.rgConnectionPriority = rgConnectionPriority;
    this.tvCancel = tvCancel;
    this.tvSubmit = tvSubmit;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingConnectionPriorityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingConnectionPriorityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only so the inflater can create matching layout params; the flag below
    // decides attachment, so the returned root is always the layout's own root rather than the
    // parent.
    View root = inflater.inflate(R.layout.dialog_setting_connection_priority, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingConnectionPriorityBinding bind(@NonNull View rootView) {
    int id;
    // A labeled block replaces nested ifs: any failed lookup breaks out to the throw after it, and
    // reaching the return means all eight views were found. For example, if rb_high were absent,
    // bind would pass materialToolbar and rb_balanced, then break with id still set to
    // R.id.rb_high.
    missingId: {
      id = R.id.materialToolbar;
      MaterialToolbar materialToolbar = ViewBindings.findChildViewById(rootView, id);
      if (materialToolbar == null) {
        break missingId;
      }

      id = R.id.rb_balanced;
      MaterialRadioButton rbBalanced = ViewBindings.findChildViewById(rootView, id);
      if (rbBalanced == null) {
        break missingId;
      }

      id = R.id.rb_high;
      MaterialRadioButton rbHigh = ViewBindings.findChildViewById(rootView, id);
      if (rbHigh == null) {
        break missingId;
      }

      id = R.id.rb_low_power;
      MaterialRadioButton rbLowPower = ViewBindings.findChildViewById(rootView, id);
      if (rbLowPower == null) {
        break missingId;
      }

      id = R.id.rb_no_setting;
      MaterialRadioButton rbNoSetting = ViewBindings.findChildViewById(rootView, id);
      if (rbNoSetting == null) {
        break missingId;
      }

      id = R.id.rg_connection_priority;
      // The radio group is looked up on its own, and each radio button is also found from rootView
      // by its own ID rather than through the group.
      RadioGroup rgConnectionPriority = ViewBindings.findChildViewById(rootView, id);
      if (rgConnectionPriority == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_submit;
      TextView tvSubmit = ViewBindings.findChildViewById(rootView, id);
      if (tvSubmit == null) {
        break missingId;
      }

      return new DialogSettingConnectionPriorityBinding((ConstraintLayout) rootView, materialToolbar,
          rbBalanced, rbHigh, rbLowPower, rbNoSetting, rgConnectionPriority, tvCancel, tvSubmit);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; if the ID
    // is not a known resource it throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the pressure-test screen's layout: its four buttons, the count field, the device row, two
 * lists, the toolbar and four text views. inflate creates the view tree and passes its top view to
 * bind. bind checks the fourteen ids one after another and builds the instance only when every one
 * is found. The first missing id stops the checks and raises a NullPointerException carrying that
 * id's resource name.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.galnodor.ota.R;

/**
 * Binding for activity_pressure_ota: the files in use, the device picker row, the run count, the
 * rates and the test log.
 */
public final class ActivityPressureOtaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddFile;

  @NonNull
  public final MaterialButton btnDeleteAll;

  @NonNull
  public final MaterialButton btnSaveLog;

  @NonNull
  public final MaterialButton btnStartTest;

  /**
   * A plain EditText; the binding only holds it and does not read or parse its text.
   */
  @NonNull
  public final EditText etNum;

  /**
   * The device picker row is a LinearLayout; tvDeviceName and tvDeviceAddress are bound as
   * separate fields rather than through this row.
   */
  @NonNull
  public final LinearLayout layDevice;

  /**
   * Both RecyclerViews are bound with no adapter or layout manager; the binding sets none.
   */
  @NonNull
  public final RecyclerView rvInfo;

  @NonNull
  public final RecyclerView rvUseFile;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvDeviceAddress;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvRateInfo;

  @NonNull
  public final TextView tvStatus;

  private ActivityPressureOtaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddFile, @NonNull MaterialButton btnDeleteAll,
      @NonNull MaterialButton btnSaveLog, @NonNull MaterialButton btnStartTest,
      @NonNull EditText etNum, @NonNull LinearLayout layDevice, @NonNull RecyclerView rvInfo,
      @NonNull RecyclerView rvUseFile, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvDeviceAddress, @NonNull TextView tvDeviceName,
      @NonNull TextView tvRateInfo, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnAddFile = btnAddFile;
    this.btnDeleteAll = btnDeleteAll;
    this.btnSaveLog = btnSaveLog;
    this.btnStartTest = btnStartTest;
    this.etNum = etNum;
    this.layDevice = layDevice;
    this.rvInfo = rvInfo;
    this.rvUseFile = rvUseFile;
    this.toolbar = toolbar;
    this.tvDeviceAddress = tvDeviceAddress;
    this.tvDeviceName = tvDeviceName;
    this.tvRateInfo = tvRateInfo;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPressureOtaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the root's layout_ attributes then have
    // nothing to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPressureOtaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so that root is this layout's top view even when a
    // parent is given.
    View root = inflater.inflate(R.layout.activity_pressure_ota, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPressureOtaBinding bind(@NonNull View rootView) {
    int id;
    // A labelled block with a break on each failed lookup gives one shared error path; id keeps
    // the value of the last lookup tried, which is the one that failed.
    missingId: {
      id = R.id.btn_add_file;
      // findChildViewById returns null when no view below the root has the id, and that null
      // triggers the break.
      MaterialButton btnAddFile = ViewBindings.findChildViewById(rootView, id);
      if (btnAddFile == null) {
        break missingId;
      }

      id = R.id.btn_delete_all;
      MaterialButton btnDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteAll == null) {
        break missingId;
      }

      id = R.id.btn_save_log;
      MaterialButton btnSaveLog = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveLog == null) {
        break missingId;
      }

      id = R.id.btn_start_test;
      MaterialButton btnStartTest = ViewBindings.findChildViewById(rootView, id);
      if (btnStartTest == null) {
        break missingId;
      }

      id = R.id.et_num;
      EditText etNum = ViewBindings.findChildViewById(rootView, id);
      if (etNum == null) {
        break missingId;
      }

      id = R.id.lay_device;
      LinearLayout layDevice = ViewBindings.findChildViewById(rootView, id);
      if (layDevice == null) {
        break missingId;
      }

      id = R.id.rv_info;
      RecyclerView rvInfo = ViewBindings.findChildViewById(rootView, id);
      if (rvInfo == null) {
        break missingId;
      }

      id = R.id.rv_use_file;
      RecyclerView rvUseFile = ViewBindings.findChildViewById(rootView, id);
      if (rvUseFile == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_device_address;
      TextView tvDeviceAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceAddress == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      TextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      id = R.id.tv_rate_info;
      TextView tvRateInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvRateInfo == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only after all fourteen views are found; the root is cast to LinearLayout and
      // throws if the layout's top view is anything else.
      return new ActivityPressureOtaBinding((LinearLayout) rootView, btnAddFile, btnDeleteAll,
          btnSaveLog, btnStartTest, etNum, layDevice, rvInfo, rvUseFile, toolbar, tvDeviceAddress,
          tvDeviceName, tvRateInfo, tvStatus);
    }
    // getResourceName turns the numeric id into package:type/entry so the message shows which view
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

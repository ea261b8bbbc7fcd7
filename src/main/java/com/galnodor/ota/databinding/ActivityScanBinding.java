/*
 * Wraps the activity_scan layout so callers reach its views through fifteen typed final fields
 * instead of repeated id lookups: nine plain views and six bindings for included sub-layouts. An
 * instance comes from bind, either called directly on an inflated view or through inflate, which
 * inflates the layout and hands its root to bind. bind looks up every required id under the root
 * and wraps each included sub-layout in its own binding object. It throws if any id is absent, so
 * a returned object never has a null field. getRoot returns the RelativeLayout at the top of the
 * layout.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.galnodor.ota.R;

public final class ActivityScanBinding implements ViewBinding {
  /**
   * Top view of the inflated layout. It is private, so outside code reaches it only through
   * getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final MaterialButton btnSaveLog;

  @NonNull
  public final MaterialButton btnSelectFile;

  @NonNull
  public final MaterialButton btnSubmit;

  /**
   * Holds a binding object built from the view found under empty_lay, not that view itself; the
   * other fields typed as bindings work the same way.
   */
  @NonNull
  public final EmptyLayBinding emptyLay;

  @NonNull
  public final ShouldEnableBluetoothBinding enableBluetoothLay;

  @NonNull
  public final ShouldEnableLocationBinding enableLocationLay;

  /**
   * A drawer found as a child under the RelativeLayout root, not the root itself.
   */
  @NonNull
  public final DrawerLayout layDrawer;

  @NonNull
  public final Android12ShouldConnectLayBinding requestBluetoothConnectLay;

  @NonNull
  public final Android12ShouldScanLayBinding requestBluetoothScanLay;

  @NonNull
  public final ShouldLocationLayBinding requestLocationLay;

  @NonNull
  public final RecyclerView rvDevice;

  @NonNull
  public final RecyclerView rvLog;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvOperateInfo;

  @NonNull
  public final TextView tvScanStatus;

  /**
   * Only bind calls this, and only after every lookup succeeded, so none of the arguments is null.
   */
  private ActivityScanBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton btnSaveLog, @NonNull MaterialButton btnSelectFile,
      @NonNull MaterialButton btnSubmit, @NonNull EmptyLayBinding emptyLay,
      @NonNull ShouldEnableBluetoothBinding enableBluetoothLay,
      @NonNull ShouldEnableLocationBinding enableLocationLay, @NonNull DrawerLayout layDrawer,
      @NonNull Android12ShouldConnectLayBinding requestBluetoothConnectLay,
      @NonNull Android12ShouldScanLayBinding requestBluetoothScanLay,
      @NonNull ShouldLocationLayBinding requestLocationLay, @NonNull RecyclerView rvDevice,
      @NonNull RecyclerView rvLog, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvOperateInfo, @NonNull TextView tvScanStatus) {
    this.rootView = rootView;
    this.btnSaveLog = btnSaveLog;
    this.btnSelectFile = btnSelectFile;
    this.btnSubmit = btnSubmit;
    this.emptyLay = emptyLay;
    this.enableBluetoothLay = enableBluetoothLay;
    this.enableLocationLay = enableLocationLay;
    this.layDrawer = layDrawer;
    this.requestBluetoothConnectLay = requestBluetoothConnectLay;
    this.requestBluetoothScanLay = requestBluetoothScanLay;
    this.requestLocationLay = requestLocationLay;
    this.rvDevice = rvDevice;
    this.rvLog = rvLog;
    this.toolbar = toolbar;
    this.tvOperateInfo = tvOperateInfo;
    this.tvScanStatus = tvScanStatus;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent to the inflater only so the root gets layout params suited to it. attachToRoot
   * stays false so the inflater returns the layout root rather than parent, and attaching is done
   * afterwards by addView. parent must be non-null when attachToParent is true, or addView is
   * called on null.
   */
  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind receives the new layout root in both cases and throws if the layout lacks a required
    // id.
    return bind(root);
  }

  /**
   * Checks each required id in a fixed order and builds the binding only when all are present. On
   * the first absent id it breaks out of the labeled block and throws instead of returning.
   */
  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // id is assigned before each lookup so that after a break it still names the view that was
      // not found. For example, if btn_save_log is found but btn_select_file is not, id holds
      // R.id.btn_select_file when the throw is reached, and no later id is checked.
      id = R.id.btn_save_log;
      MaterialButton btnSaveLog = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveLog == null) {
        break missingId;
      }

      id = R.id.btn_select_file;
      MaterialButton btnSelectFile = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectFile == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.empty_lay;
      // Included sub-layouts are looked up as plain View and wrapped by their binding's bind right
      // away, before any later id is checked.
      View emptyLay = ViewBindings.findChildViewById(rootView, id);
      if (emptyLay == null) {
        break missingId;
      }
      EmptyLayBinding binding_emptyLay = EmptyLayBinding.bind(emptyLay);

      id = R.id.enable_bluetooth_lay;
      View enableBluetoothLay = ViewBindings.findChildViewById(rootView, id);
      if (enableBluetoothLay == null) {
        break missingId;
      }
      ShouldEnableBluetoothBinding binding_enableBluetoothLay = ShouldEnableBluetoothBinding.bind(enableBluetoothLay);

      id = R.id.enable_location_lay;
      View enableLocationLay = ViewBindings.findChildViewById(rootView, id);
      if (enableLocationLay == null) {
        break missingId;
      }
      ShouldEnableLocationBinding binding_enableLocationLay = ShouldEnableLocationBinding.bind(enableLocationLay);

      id = R.id.lay_drawer;
      // Unlike the included sub-layouts, the drawer is kept as the view itself and not wrapped in
      // a binding.
      DrawerLayout layDrawer = ViewBindings.findChildViewById(rootView, id);
      if (layDrawer == null) {
        break missingId;
      }

      id = R.id.request_bluetooth_connect_lay;
      View requestBluetoothConnectLay = ViewBindings.findChildViewById(rootView, id);
      if (requestBluetoothConnectLay == null) {
        break missingId;
      }
      Android12ShouldConnectLayBinding binding_requestBluetoothConnectLay = Android12ShouldConnectLayBinding.bind(requestBluetoothConnectLay);

      id = R.id.request_bluetooth_scan_lay;
      View requestBluetoothScanLay = ViewBindings.findChildViewById(rootView, id);
      if (requestBluetoothScanLay == null) {
        break missingId;
      }
      Android12ShouldScanLayBinding binding_requestBluetoothScanLay = Android12ShouldScanLayBinding.bind(requestBluetoothScanLay);

      id = R.id.request_location_lay;
      View requestLocationLay = ViewBindings.findChildViewById(rootView, id);
      if (requestLocationLay == null) {
        break missingId;
      }
      ShouldLocationLayBinding binding_requestLocationLay = ShouldLocationLayBinding.bind(requestLocationLay);

      id = R.id.rv_device;
      RecyclerView rvDevice = ViewBindings.findChildViewById(rootView, id);
      if (rvDevice == null) {
        break missingId;
      }

      id = R.id.rv_log;
      RecyclerView rvLog = ViewBindings.findChildViewById(rootView, id);
      if (rvLog == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_operate_info;
      TextView tvOperateInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvOperateInfo == null) {
        break missingId;
      }

      id = R.id.tv_scan_status;
      TextView tvScanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvScanStatus == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a RelativeLayout. A root of another type
      // fails here with ClassCastException, after every lookup has passed.
      return new ActivityScanBinding((RelativeLayout) rootView, btnSaveLog, btnSelectFile,
          btnSubmit, binding_emptyLay, binding_enableBluetoothLay, binding_enableLocationLay,
          layDrawer, binding_requestBluetoothConnectLay, binding_requestBluetoothScanLay,
          binding_requestLocationLay, rvDevice, rvLog, toolbar, tvOperateInfo, tvScanStatus);
    }
    // getResourceName turns the numeric id into its package:type/entry form, ending for instance
    // in id/btn_submit, so the message names the missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a mismatch between layout and binding as NullPointerException rather than returning
    // a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

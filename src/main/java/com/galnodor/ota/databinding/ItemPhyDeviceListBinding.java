/*
 * Holds typed references to the views of one device-list row that has a check mark, a signal icon,
 * name, address and signal text. The inflate overloads build the row from its layout resource and
 * hand it to bind. bind looks up each required child by id in a fixed order, then either returns a
 * binding holding all of them or throws, naming the first id it could not find. The row root
 * doubles as itemDevice, so rootView and itemDevice are the same object.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

/**
 * Binding for item_phy_device_list. itemDevice is the root itself (id item_device), so a click
 * anywhere on the row reaches it.
 */
public final class ItemPhyDeviceListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout itemDevice;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivRssi;

  @NonNull
  public final TextView tvDeviceAddress;

  @NonNull
  public final TextView tvDeviceName;

  @NonNull
  public final TextView tvRssi;

  private ItemPhyDeviceListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout itemDevice,
      @NonNull ImageView ivCheck, @NonNull ImageView ivRssi, @NonNull TextView tvDeviceAddress,
      @NonNull TextView tvDeviceName, @NonNull TextView tvRssi) {
    this.rootView = rootView;
    this.itemDevice = itemDevice;
    this.ivCheck = ivCheck;
    this.ivRssi = ivRssi;
    this.tvDeviceAddress = tvDeviceAddress;
    this.tvDeviceName = tvDeviceName;
    this.tvRssi = tvRssi;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPhyDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the row gets no parent layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPhyDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the row itself and not the parent.
    // The parent is still used to build the row's layout params.
    View root = inflater.inflate(R.layout.item_phy_device_list, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with null this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPhyDeviceListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id that failed.
    // Only a miss reaches the code after the block, because success returns from inside it.
    missingId: {
      // The root must be a LinearLayout; any other root type throws ClassCastException before any
      // child is looked up.
      LinearLayout itemDevice = (LinearLayout) rootView;

      id = R.id.iv_check;
      ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.iv_rssi;
      ImageView ivRssi = ViewBindings.findChildViewById(rootView, id);
      if (ivRssi == null) {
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

      id = R.id.tv_rssi;
      TextView tvRssi = ViewBindings.findChildViewById(rootView, id);
      if (tvRssi == null) {
        break missingId;
      }

      return new ItemPhyDeviceListBinding((LinearLayout) rootView, itemDevice, ivCheck, ivRssi,
          tvDeviceAddress, tvDeviceName, tvRssi);
    }
    // The resource name has the form package:id/entry, so a missing check mark gives a message
    // ending in "id/iv_check".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

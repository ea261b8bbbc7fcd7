/*
 * Binds a record row made of a completion-time text and an address text. inflate builds the row
 * from its layout and passes it to bind. bind looks up the two texts in order, completion time
 * first, and throws naming whichever is missing first.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

/**
 * Binding for item_record: a device address and the time its upgrade completed.
 */
public final class ItemRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCompletionTime;

  @NonNull
  public final TextView tvMacAddress;

  private ItemRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCompletionTime,
      @NonNull TextView tvMacAddress) {
    this.rootView = rootView;
    this.tvCompletionTime = tvCompletionTime;
    this.tvMacAddress = tvMacAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // The row comes back detached, without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the row itself; a true attachToParent adds it below and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks out with id still naming that view, so the throw after the block can
    // report it.
    missingId: {
      id = R.id.tv_completion_time;
      TextView tvCompletionTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCompletionTime == null) {
        break missingId;
      }

      // Reached only after tvCompletionTime was found, so a row lacking both reports only the
      // completion-time id.
      id = R.id.tv_mac_address;
      TextView tvMacAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvMacAddress == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ItemRecordBinding((LinearLayout) rootView, tvCompletionTime, tvMacAddress);
    }
    // The numeric id becomes a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

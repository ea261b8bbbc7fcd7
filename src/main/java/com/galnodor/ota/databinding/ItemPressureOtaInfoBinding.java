/*
 * Binds a single log row whose only child is the text view tvInfo. inflate builds the row and
 * calls bind, which finds tvInfo by id and throws naming the id if it is absent.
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
 * Binding for item_pressure_ota_info: one line of the pressure test log.
 */
public final class ItemPressureOtaInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvInfo;

  private ItemPressureOtaInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView tvInfo) {
    this.rootView = rootView;
    this.tvInfo = tvInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPressureOtaInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // The row is left without a parent and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPressureOtaInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes the inflater return the row, so attaching stays optional and separate.
    View root = inflater.inflate(R.layout.item_pressure_ota_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPressureOtaInfoBinding bind(@NonNull View rootView) {
    int id;
    // If tvInfo is missing, control leaves this block with id set and reaches the throw.
    missingId: {
      id = R.id.tv_info;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, so a different root type fails only after tvInfo
      // was found.
      return new ItemPressureOtaInfoBinding((LinearLayout) rootView, tvInfo);
    }
    // The message carries the readable name of the missing id, for example one ending in
    // "id/tv_info".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

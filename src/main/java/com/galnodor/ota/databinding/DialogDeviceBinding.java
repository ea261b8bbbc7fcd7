/*
 * Binds the dialog_device layout under a LinearLayout root to typed fields: a binding for the
 * included empty_lay sub-layout, a progress bar, a RecyclerView and a TextView. inflate inflates
 * the layout detached from parent and passes the root to bind. bind checks empty_lay,
 * pb_scan_loading, rv_device and textView in that order. It throws NullPointerException naming the
 * first one absent, so a returned object has every field non-null.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galnodor.ota.R;

public final class DialogDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A binding object wrapping the empty_lay view, built by EmptyLayBinding.bind inside this
   * class's bind.
   */
  @NonNull
  public final EmptyLayBinding emptyLay;

  @NonNull
  public final ProgressBar pbScanLoading;

  @NonNull
  public final RecyclerView rvDevice;

  @NonNull
  public final TextView textView;

  private DialogDeviceBinding(@NonNull LinearLayout rootView, @NonNull EmptyLayBinding emptyLay,
      @NonNull ProgressBar pbScanLoading, @NonNull RecyclerView rvDevice,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.emptyLay = emptyLay;
    this.pbScanLoading = pbScanLoading;
    this.rvDevice = rvDevice;
    this.textView = textView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the layout's top view rather than parent. parent must be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.empty_lay;
      View emptyLay = ViewBindings.findChildViewById(rootView, id);
      if (emptyLay == null) {
        break missingId;
      }
      // The included view is wrapped as soon as it is found, before the remaining ids are looked
      // up.
      EmptyLayBinding binding_emptyLay = EmptyLayBinding.bind(emptyLay);

      id = R.id.pb_scan_loading;
      ProgressBar pbScanLoading = ViewBindings.findChildViewById(rootView, id);
      if (pbScanLoading == null) {
        break missingId;
      }

      id = R.id.rv_device;
      RecyclerView rvDevice = ViewBindings.findChildViewById(rootView, id);
      if (rvDevice == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast requires a LinearLayout root.
      return new DialogDeviceBinding((LinearLayout) rootView, binding_emptyLay, pbScanLoading,
          rvDevice, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

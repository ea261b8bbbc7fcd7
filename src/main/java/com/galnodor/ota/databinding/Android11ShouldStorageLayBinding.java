/*
 * Binds the android_11_should_storage_lay layout and exposes its LinearLayout root twice, through
 * getRoot and as requestLocationLay, plus one required button, btnOpenManageStorage. bind searches
 * only for that button and throws NullPointerException with its resource name if it is absent.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galnodor.ota.R;

public final class Android11ShouldStorageLayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnOpenManageStorage;

  /**
   * The same object as rootView: bind assigns the cast root to both fields, so this is not a
   * separate child.
   */
  @NonNull
  public final LinearLayout requestLocationLay;

  private Android11ShouldStorageLayBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnOpenManageStorage, @NonNull LinearLayout requestLocationLay) {
    this.rootView = rootView;
    this.btnOpenManageStorage = btnOpenManageStorage;
    this.requestLocationLay = requestLocationLay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Android11ShouldStorageLayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Android11ShouldStorageLayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view passed to bind is the inflated layout root, since attachToRoot is false. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.android_11_should_storage_lay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Android11ShouldStorageLayBinding bind(@NonNull View rootView) {
    // Carries the id of the button lookup into the throw after the block.
    int id;
    missingId: {
      id = R.id.btn_open_manage_storage;
      MaterialButton btnOpenManageStorage = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenManageStorage == null) {
        break missingId;
      }

      // No lookup is made here: the field is filled with the root view itself, cast to
      // LinearLayout.
      LinearLayout requestLocationLay = (LinearLayout) rootView;

      return new Android11ShouldStorageLayBinding((LinearLayout) rootView, btnOpenManageStorage,
          requestLocationLay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

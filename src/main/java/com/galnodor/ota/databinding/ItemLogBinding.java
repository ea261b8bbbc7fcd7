/*
 * Binds one log row to its two text views. inflate creates the row and passes its top view to
 * bind. bind looks up tv_log_content and then tv_log_type, and throws a NullPointerException
 * naming the first one missing. The fields are final and the constructor is private, so views are
 * set only by bind.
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
 * Binding for item_log: one log line, its level prefix and its text.
 */
public final class ItemLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvLogContent;

  @NonNull
  public final TextView tvLogType;

  private ItemLogBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLogContent,
      @NonNull TextView tvLogType) {
    this.rootView = rootView;
    this.tvLogContent = tvLogContent;
    this.tvLogType = tvLogType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when a parent is given, so that root is the row's own top view; it
    // is added to parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_log, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLogBinding bind(@NonNull View rootView) {
    int id;
    // The break exits this labelled block with id still set to the failed lookup, so the error
    // path after the block knows which view was missing.
    missingId: {
      id = R.id.tv_log_content;
      TextView tvLogContent = ViewBindings.findChildViewById(rootView, id);
      if (tvLogContent == null) {
        break missingId;
      }

      id = R.id.tv_log_type;
      TextView tvLogType = ViewBindings.findChildViewById(rootView, id);
      if (tvLogType == null) {
        break missingId;
      }

      // Reached only when both views are found; the cast throws if the row's root is not a
      // LinearLayout.
      return new ItemLogBinding((LinearLayout) rootView, tvLogContent, tvLogType);
    }
    // Turns the numeric id into its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the auto-test screen's layout to typed fields for its eleven child views. inflate creates
 * the view tree and hands its top view to bind. bind checks each id in a fixed order and builds
 * the instance only when all are found. On the first missing id it stops and throws a
 * NullPointerException naming that id, so a partly bound object is never returned.
 */
package com.galnodor.ota.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.galnodor.ota.R;

/**
 * Binding for activity_auto_test_ota: the server address and switch, the last message received and
 * sent with their times, and the operation log inside scrollView.
 */
public final class ActivityAutoTestOtaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Lookups search every view below the root, so tvOperateLog is found even though it sits inside
   * this ScrollView.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvDetails;

  @NonNull
  public final TextView tvIp;

  @NonNull
  public final TextView tvOperateLog;

  @NonNull
  public final TextView tvReceiveData;

  @NonNull
  public final TextView tvReceiveTime;

  @NonNull
  public final TextView tvSendData;

  @NonNull
  public final TextView tvSendTime;

  @NonNull
  public final TextView tvStartServer;

  private ActivityAutoTestOtaBinding(@NonNull LinearLayout rootView, @NonNull ScrollView scrollView,
      @NonNull MaterialToolbar toolbar, @NonNull TextView tvClear, @NonNull TextView tvDetails,
      @NonNull TextView tvIp, @NonNull TextView tvOperateLog, @NonNull TextView tvReceiveData,
      @NonNull TextView tvReceiveTime, @NonNull TextView tvSendData, @NonNull TextView tvSendTime,
      @NonNull TextView tvStartServer) {
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.tvClear = tvClear;
    this.tvDetails = tvDetails;
    this.tvIp = tvIp;
    this.tvOperateLog = tvOperateLog;
    this.tvReceiveData = tvReceiveData;
    this.tvReceiveTime = tvReceiveTime;
    this.tvSendData = tvSendData;
    this.tvSendTime = tvSendTime;
    this.tvStartServer = tvStartServer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAutoTestOtaBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout_ attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAutoTestOtaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added afterwards, so that root is the layout's top view rather than
    // parent.
    View root = inflater.inflate(R.layout.activity_auto_test_ota, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAutoTestOtaBinding bind(@NonNull View rootView) {
    int id;
    // Each check overwrites id before its lookup, so at the exit id names the view that failed. If
    // both tv_ip and tv_send_time are absent, the message names only tv_ip, because checking stops
    // at the first failure.
    missingId: {
      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_clear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tv_details;
      TextView tvDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvDetails == null) {
        break missingId;
      }

      id = R.id.tv_ip;
      TextView tvIp = ViewBindings.findChildViewById(rootView, id);
      if (tvIp == null) {
        break missingId;
      }

      id = R.id.tv_operate_log;
      TextView tvOperateLog = ViewBindings.findChildViewById(rootView, id);
      if (tvOperateLog == null) {
        break missingId;
      }

      id = R.id.tv_receive_data;
      TextView tvReceiveData = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveData == null) {
        break missingId;
      }

      id = R.id.tv_receive_time;
      TextView tvReceiveTime = ViewBindings.findChildViewById(rootView, id);
      if (tvReceiveTime == null) {
        break missingId;
      }

      id = R.id.tv_send_data;
      TextView tvSendData = ViewBindings.findChildViewById(rootView, id);
      if (tvSendData == null) {
        break missingId;
      }

      id = R.id.tv_send_time;
      TextView tvSendTime = ViewBindings.findChildViewById(rootView, id);
      if (tvSendTime == null) {
        break missingId;
      }

      id = R.id.tv_start_server;
      TextView tvStartServer = ViewBindings.findChildViewById(rootView, id);
      if (tvStartServer == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed; the root must be a LinearLayout or this
      // cast throws.
      return new ActivityAutoTestOtaBinding((LinearLayout) rootView, scrollView, toolbar, tvClear,
          tvDetails, tvIp, tvOperateLog, tvReceiveData, tvReceiveTime, tvSendData, tvSendTime,
          tvStartServer);
    }
    // Turns the numeric id into its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

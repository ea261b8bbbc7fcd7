/*
 * Waits 300 ms, then either opens ScanActivity if agreement was stored earlier, or shows a
 * non-cancelable privacy dialog. Agreeing stores the flag before navigating, so later launches
 * skip the dialog. Declining only shows a tip and dismisses the dialog.
 */
package com.galnodor.ota.ui;

import android.os.Handler;
import android.widget.LinearLayout;

import com.galnodor.ota.R;
import com.galnodor.ota.basic.PhyActivity;
import com.galnodor.ota.databinding.ActivitySplashBinding;
import com.galnodor.ota.utils.EasySP;
import com.galnodor.ota.utils.SizeUtils;
import com.galnodor.ota.utils.dialog.AlertDialog;

public class SplashActivity extends PhyActivity<ActivitySplashBinding> {
    /**
     * Preference key for the stored agreement flag.
     */
    public static final String AGREE = "agree";
    private AlertDialog privacyPolicyDialog;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate() {
        // The delay leaves the splash layout visible briefly before the agreement check runs.
        handler.postDelayed(this::agreePrivacyPolicy, 300);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, so the delayed check cannot run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void agreePrivacyPolicy() {
        // Defaults to false, so the dialog appears until the user agrees.
        boolean isAgree = EasySP.getBoolean(AGREE, false);
        if (isAgree) {
            jumpActivity(ScanActivity.class);
        } else {
            showPrivacyPolicyDialog();
        }
    }

    public void showPrivacyPolicyDialog() {
        // The dialog is 280 dp wide, converted to pixels, with wrap-content height. The two link
        // views open the agreement screens without dismissing it.
        privacyPolicyDialog = new AlertDialog.Builder(this).addDefaultAnimation()
                .setContentView(R.layout.dialog_privacy_policy)
                .setCancelable(false)
                .setWidthAndHeight(SizeUtils.dp2px(this, 280), LinearLayout.LayoutParams.WRAP_CONTENT)
                .setOnClickListener(R.id.tv_user_agreement, v -> jumpActivity(UserAgreementActivity.class))
                .setOnClickListener(R.id.tv_privacy_policy, v -> jumpActivity(PrivacyPolicyActivity.class))
                .setOnClickListener(R.id.tv_no_used, v -> {
                    // Declining stores nothing, so the dialog is shown again on the next launch.
                    showMsg(getString(R.string.not_agree_tip));
                    privacyPolicyDialog.dismiss();
                })
                .setOnClickListener(R.id.tv_agree, v -> {
                    EasySP.putBoolean(AGREE, true);
                    jumpActivity(ScanActivity.class);
                    privacyPolicyDialog.dismiss();
                })
                .create();
        privacyPolicyDialog.show();
    }
}

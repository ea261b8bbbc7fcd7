/*
 * Shows the user agreement screen. It hands the toolbar to the base class's back(), then renders
 * the HTML string resource into the text view, choosing the Html.fromHtml overload by API level.
 */
package com.galnodor.ota.ui;

import android.os.Build;
import android.text.Html;

import com.galnodor.ota.R;
import com.galnodor.ota.basic.PhyActivity;
import com.galnodor.ota.databinding.ActivityUserAgreementBinding;

public class UserAgreementActivity extends PhyActivity<ActivityUserAgreementBinding> {
    @Override
    protected void onCreate() {
        back(binding.toolbar);
        // The flags overload of Html.fromHtml exists only from API 24 (N), so older devices fall
        // back to the single-argument form.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            binding.tvUserAgreement.setText(Html.fromHtml(getResources().getString(R.string.user_agreement),Html.FROM_HTML_MODE_LEGACY));
        }else {
            binding.tvUserAgreement.setText(Html.fromHtml(getResources().getString(R.string.user_agreement)));
        }
    }
}

/*
 * Shows the privacy policy string resource, rendered as HTML, in a text view under a toolbar set
 * up to go back.
 */
package com.galnodor.ota.ui;

import android.os.Build;
import android.text.Html;

import com.galnodor.ota.R;
import com.galnodor.ota.basic.PhyActivity;
import com.galnodor.ota.databinding.ActivityPrivacyPolicyBinding;

public class PrivacyPolicyActivity extends PhyActivity<ActivityPrivacyPolicyBinding> {
    @Override
    protected void onCreate() {
        back(binding.toolbar);
        // The flag-taking fromHtml exists from API 24 (N) on; older versions only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.tvPrivacyPolicy.setText(Html.fromHtml(getString(R.string.privacy_policy), Html.FROM_HTML_MODE_LEGACY));
        } else {
            binding.tvPrivacyPolicy.setText(Html.fromHtml(getString(R.string.privacy_policy)));
        }
    }
}

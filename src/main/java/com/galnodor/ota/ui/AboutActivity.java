package com.galnodor.ota.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.galnodor.ota.basic.PhyActivity;
import com.galnodor.ota.databinding.ActivityAboutBinding;

import java.util.Calendar;
import java.util.Locale;

public class AboutActivity extends PhyActivity<ActivityAboutBinding> {
    @Override
    protected void onCreate() {
        back(binding.toolbar);
        // If the version lookup fails, getVerName returns an empty string, so the label reads just
        // "v".
        binding.tvVersion.setText(String.format("v%s", getVerName(this)));
        binding.tvCopyright.setText(String.format(Locale.getDefault(),
                "Copyright © 2021-%d Example Inc. All Rights Reserved.", getYear()));
        binding.tvPrivacyPolicy.setOnClickListener(v -> jumpActivity(PrivacyPolicyActivity.class));
        binding.tvUserAgreement.setOnClickListener(v -> jumpActivity(UserAgreementActivity.class));
        binding.tvInstructionsForUse.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://docs.example/doc/instructions"));
            startActivity(intent);
        });
    }

    private int getYear() {
        Calendar date = Calendar.getInstance();
        return date.get(Calendar.YEAR);
    }

    /**
     * Looks up this app's own package with flags 0 and returns its versionName. If the lookup
     * throws NameNotFoundException, the stack trace is printed and the empty initial value is
     * returned.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }
}

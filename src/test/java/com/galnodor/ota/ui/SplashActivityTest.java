/*
 * Drives the launcher screen's agreement dialog under Robolectric. Each test starts the screen,
 * waits out its delay and taps the dialog's views. It then checks which screen was started next,
 * the toast that was shown and the agreement flag read back through EasySP.
 */
package com.galnodor.ota.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.galnodor.ota.R;
import com.galnodor.ota.TestEnv;
import com.galnodor.ota.utils.EasySP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher screen and returns the dialog shown after its 300 ms delay, if any. */
    private Dialog launch() {
        // Clearing the shadow first makes getLatestDialog return null when this launch shows no
        // dialog, instead of a dialog left over from an earlier launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestEnv.idle(300);
        return ShadowDialog.getLatestDialog();
    }

    private String nextScreen() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk the
        // started screens in order and give null once none are left.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void agreeOpensTheScanScreenAndIsRemembered() {
        Dialog dialog = launch();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(ScanActivity.class.getName(), nextScreen());
        assertTrue(EasySP.getBoolean(SplashActivity.AGREE, false));

        // With AGREE saved by the tap above, a second launch is expected to show no dialog and to
        // go straight to the scan screen.
        assertNull(launch());
        assertEquals(ScanActivity.class.getName(), nextScreen());
    }

    @Test
    public void linksOpenTheTextsAndNotAgreeShowsTheTip() {
        Dialog dialog = launch();
        dialog.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), nextScreen());
        dialog.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextScreen());
        dialog.findViewById(R.id.tv_no_used).performClick();
        assertEquals(app.getString(R.string.not_agree_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // Both link screens were already consumed by the earlier nextScreen calls, so null here
        // shows that refusing started nothing.
        assertNull(nextScreen());
        assertFalse(EasySP.getBoolean(SplashActivity.AGREE, false));
    }
}

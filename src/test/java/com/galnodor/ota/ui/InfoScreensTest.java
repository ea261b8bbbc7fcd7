/*
 * Checks the static info screens. The agreement and privacy screens show their HTML strings as
 * rendered text and finish from the toolbar's up button. The about screen shows the version and
 * the current year and opens its three links.
 */
package com.galnodor.ota.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Html;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galnodor.ota.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String shown(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private String nextScreen() {
        // Pops the next recorded started activity, so each call checks a newer one.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void agreementAndPolicyShowTheirTextsAndGoBack() {
        Class<?>[] screens = {UserAgreementActivity.class, PrivacyPolicyActivity.class};
        int[][] texts = {{R.id.tv_user_agreement, R.string.user_agreement}, {R.id.tv_privacy_policy, R.string.privacy_policy}};
        for (int i = 0; i < screens.length; i++) {
            Activity activity = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            String text = shown(activity, texts[i][0]);
            // Html.fromHtml in legacy mode gives the expected plain text; the next check requires
            // it to be non-empty and free of leftover tags.
            assertEquals(Html.fromHtml(app.getString(texts[i][1]), Html.FROM_HTML_MODE_LEGACY).toString(), text);
            assertFalse(text.isEmpty() || text.contains("<"));
            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            // The navigation icon is the toolbar's ImageButton child, and clicking every such
            // child must finish the screen.
            for (int c = 0; c < toolbar.getChildCount(); c++) {
                if (toolbar.getChildAt(c) instanceof ImageButton) {
                    toolbar.getChildAt(c).performClick();
                }
            }
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aboutShowsVersionYearAndLinks() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Reads the version from the package manager so the expected text follows the build.
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertFalse(versionName.isEmpty());
        assertEquals("v" + versionName, shown(activity, R.id.tv_version));
        assertTrue(shown(activity, R.id.tv_copyright).contains("-" + Calendar.getInstance().get(Calendar.YEAR) + " "));
        activity.findViewById(R.id.tv_user_agreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.tv_privacy_policy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextScreen());
        activity.findViewById(R.id.tv_instructions_for_use).performClick();
        // The instructions link opens outside the app as an ACTION_VIEW intent, with the
        // documentation address as its data.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://docs.example/doc/instructions", intent.getDataString());
    }
}

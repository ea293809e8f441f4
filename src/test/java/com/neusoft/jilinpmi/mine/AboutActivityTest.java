/*
 * Checks the about screen and the static text pages it and the e-card agreement lead to.
 * assertPage opens a screen from its starting intent, compares its title view with a string
 * resource and requires the body text to be visible. The about test reads each click's intent
 * right away, so every check sees the intent of the click just made.
 */
package com.neusoft.jilinpmi.mine;

import static com.neusoft.jilinpmi.TestSupport.find;
import static com.neusoft.jilinpmi.TestSupport.open;
import static com.neusoft.jilinpmi.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.activity.AgreementActivity;
import com.neusoft.jilinpmi.activity.FaceIdtActivity;
import com.neusoft.jilinpmi.activity.HsecfcActivity;
import com.neusoft.jilinpmi.activity.PrivacyPolicyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Opens a screen with the intent it was started with; checks its title and that its text shows. */
    private static void assertPage(Intent started, Class<? extends Activity> screen, int titleId, int textId) {
        // open turns the queued intent into a running instance of the given screen.
        Activity page = open(started, screen);
        assertEquals(page.getString(titleId), text(page, R.id.tv_title));
        // find searches the whole window by text; isShown also requires every ancestor to be
        // visible, not just the view.
        assertTrue(find(page.getWindow().getDecorView(), page.getString(textId)).isShown());
    }

    @Test
    public void aboutShowsTheVersionAndOpensAgreementAndPrivacyPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about), text(about, R.id.tv_title));
        assertEquals("V1.4.0", text(about, R.id.tv_version));

        about.findViewById(R.id.tv_yhzcxy).performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), AgreementActivity.class,
                R.string.title_activity_user_agreement, R.string.user_agreement_text);
        about.findViewById(R.id.tv_yszc).performClick();
        assertPage(shadowOf(about).getNextStartedActivity(), PrivacyPolicyActivity.class,
                R.string.title_activity_privacy_policy, R.string.privacy_policy_text);
    }

    /** The e-card agreement's links open these two (the pages above are opened from the about screen). */
    @Test
    public void faceAndECardServicePagesShowTheirTitleAndText() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The intents are built directly here because the about screen has no links to these two
        // pages.
        assertPage(new Intent(app, FaceIdtActivity.class), FaceIdtActivity.class,
                R.string.title_activity_face_idt, R.string.face_idt_text);
        assertPage(new Intent(app, HsecfcActivity.class), HsecfcActivity.class,
                R.string.title_activity_hsecfc, R.string.hsecfc_text);
    }
}

package com.neusoft.jilinpmi.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The texts of the shown TextViews under a view. */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Opens a screen with the intent it was started with; checks its title and that its text shows. */
    private static void assertPage(Intent started, Class<?> screen, int titleId, int textId) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen.asSubclass(Activity.class), started).setup().get();
        assertEquals(page.getString(titleId), title(page));
        assertTrue(texts(page.getWindow().getDecorView(), new ArrayList<>()).contains(page.getString(textId)));
    }

    @Test
    public void aboutShowsTheVersionAndOpensAgreementAndPrivacyPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(about.getString(R.string.about), title(about));
        assertEquals("V1.4.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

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
        assertPage(new Intent(app, FaceIdtActivity.class), FaceIdtActivity.class,
                R.string.title_activity_face_idt, R.string.face_idt_text);
        assertPage(new Intent(app, HsecfcActivity.class), HsecfcActivity.class,
                R.string.title_activity_hsecfc, R.string.hsecfc_text);
    }
}

/*
 * Drives the forgotten-password path end to end on Robolectric: the login screen opens
 * WjmmActivity, whose ID-and-name face check stores a reset token without logging anyone in, then
 * UpdatePwdActivity sends the new password, and afterwards only that password logs in. A second
 * test checks the new-password form rules and what a code-41 reply does when no reset token is
 * stored. Both tests share the StoreUtils store, so setUp empties it first. Each step waits for
 * its screen to finish before opening the intent that screen started.
 */
package com.neusoft.jilinpmi.user;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.grantWhenAsked;
import static com.neusoft.jilinpmi.TestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.activity.UpdatePwdActivity;
import com.neusoft.jilinpmi.user.activity.WjmmActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    @Before
    public void setUp() {
        // Clears the shared store and test state left by other tests; the second test relies on no
        // reset token being stored.
        TestSupport.reset();
    }

    /**
     * Both fields and the button use the same ids as on the other password screens, so this helper
     * fills and submits UpdatePwdActivity; form-rule failures toast before submit returns, as the
     * asserts right after it show.
     */
    private static void submit(Activity a, String pwd1, String pwd2) {
        ((EditText) a.findViewById(R.id.et_pwd1)).setText(pwd1);
        ((EditText) a.findViewById(R.id.et_pwd2)).setText(pwd2);
        a.findViewById(R.id.btn_register_login).performClick();
    }

    @Test
    public void faceCheckByIdAndNameResetsThePasswordAndTheNewOneLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wjmm).performClick();
        WjmmActivity wjmm = open(shadowOf(login).getNextStartedActivity(), WjmmActivity.class);
        ((EditText) wjmm.findViewById(R.id.et_account)).setText(ZHANGSAN);
        ((EditText) wjmm.findViewById(R.id.et_name)).setText("张三");
        View next = wjmm.findViewById(R.id.btn_register_login);
        next.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no loading left while the camera is asked
        grantWhenAsked(wjmm, CAMERA); // each grant resumes the step that asked for it
        grantWhenAsked(wjmm, READ_PHONE_STATE);
        TestSupport.waitUntil(wjmm::isFinishing);
        // A token is stored but no user info, so the face check gave a reset token, not a login.
        assertNotNull(StoreUtils.getToken());
        assertNull(StoreUtils.getUserInfo());

        UpdatePwdActivity update = open(shadowOf(wjmm).getNextStartedActivity(), UpdatePwdActivity.class);
        submit(update, "newpw1", "newpw1");
        TestSupport.waitUntil(update::isFinishing);
        assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());

        // The old password must now be refused, which shows the reset reached the server.
        LoginActivity again = TestSupport.loginForm(new Intent(), ZHANGSAN, "abc123");
        ((CheckBox) again.findViewById(R.id.checkbox)).setChecked(true);
        again.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> "身份证号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) again.findViewById(R.id.et_pwd)).setText("newpw1");
        again.findViewById(R.id.btn_login).performClick(); // camera and phone state were granted above
        TestSupport.waitUntil(again::isFinishing);
        // Only a real login stores user info, and it carries the ID number that was typed in.
        assertEquals(ZHANGSAN, StoreUtils.getUserInfo().getIdcode());
    }

    @Test
    public void newPasswordRulesAndA41ReplyOpensLogin() {
        UpdatePwdActivity update = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        // Five characters are rejected; the six-character passwords below pass this rule.
        submit(update, "abc12", "abc12");
        assertEquals(update.getString(R.string.invalid_pwd), ShadowToast.getTextOfLatestToast());
        submit(update, "abc123", "abc124");
        assertEquals(update.getString(R.string.pwd_inconsistent), ShadowToast.getTextOfLatestToast());

        submit(update, "abc123", "abc123"); // no reset token stored: the server answers 41
        TestSupport.waitUntil(update::isFinishing); // the reply reaches the screen, which gives way to the login
        Application app = RuntimeEnvironment.getApplication();
        int newTask = 0;
        // Drains every activity started through the application, the interceptor's launch as well
        // as the screen's own, and requires each one to be the login screen.
        for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
            // Adds up the new-task bit of each intent, so one flagged launch sums to
            // FLAG_ACTIVITY_NEW_TASK, while two would give twice that and fail the check below.
            newTask += opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, newTask); // the interceptor's, beside the screen's own
    }
}

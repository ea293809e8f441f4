/*
 * Tests ZxzhActivity, the account-cancellation screen, for a logged-in user. Each submit goes
 * through confirm, which accepts the warning dialog. The screen then checks the ID format and
 * password length locally and the password against the server. After the permissions and face
 * check, it removes the account using the fields as read at that point. Success clears the stored
 * user, returns RESULT_OK, opens the login screen, and makes the old credentials stop working.
 */
package com.neusoft.jilinpmi.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.activity.ZxzhActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZxzhActivityTest {

    /**
     * A user who logs in with password abc123, as the successful runs below show.
     */
    private static final String ID = TestSupport.LISI;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Fills the form, clicks the button and confirms the dialog. */
    private static void confirm(ZxzhActivity activity, String id, String pwd) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(id);
        ((EditText) activity.findViewById(R.id.et_pwd2)).setText(pwd);
        activity.findViewById(R.id.btn_register_login).performClick();
        // Checking the warning text makes sure the test presses the button of the cancellation
        // warning and not of some other dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("注销账号功能将会删除"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the positive button posted, so local rule failures have
        // already toasted when confirm returns.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void checkedPasswordAndFaceCheckRemoveTheAccount() {
        TestSupport.login(ID);
        // Granting both permissions up front lets the flow reach the server without stopping to
        // ask; the second test covers the asking.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        ZxzhActivity activity = Robolectric.buildActivity(ZxzhActivity.class).setup().get();

        // Dropping the first character leaves 17 characters, which the ID check rejects before any
        // request.
        confirm(activity, ID.substring(1), "abc123");
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        confirm(activity, ID, "abc12");
        assertEquals(activity.getString(R.string.invalid_pwd), ShadowToast.getTextOfLatestToast());
        confirm(activity, ID, "abc124");
        TestSupport.waitUntil(() -> "账号密码错误请输入正确的信息!!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // the fields are read again for unsubscribe: a refusal there is no success
        confirm(activity, ID, "abc123");
        ((EditText) activity.findViewById(R.id.et_pwd2)).setText("abc124");
        // The password field was changed after confirm, so the check passed with abc123 but the
        // removal reads abc124 and is refused, and the user stays stored.
        TestSupport.waitUntil(() -> "身份证号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNotNull(StoreUtils.getUserInfo());

        confirm(activity, ID, "abc123");
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertNull(StoreUtils.getUserInfo());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Logging in to the removed account now gives null and the server's refusal toast.
        assertNull(TestSupport.await(new SZViewModel().loginByPassword(ID, "abc123")));
        assertEquals("身份证号或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantingCameraThenPhoneStateGoesOnToTheCancellation() {
        TestSupport.login(ID);
        ZxzhActivity activity = Robolectric.buildActivity(ZxzhActivity.class).setup().get();
        confirm(activity, ID, "abc123");
        TestSupport.grantWhenAsked(activity, Manifest.permission.CAMERA);
        TestSupport.grantWhenAsked(activity, Manifest.permission.READ_PHONE_STATE);
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertNull(StoreUtils.getUserInfo());
    }
}

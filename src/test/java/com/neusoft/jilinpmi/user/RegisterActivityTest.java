/*
 * Tests RegisterActivity: the form checks that stop a submit before any permission is asked, the
 * refusal of an ID number that is already registered, a name that does not match the ID, and a
 * full registration started from the login screen. A successful registration asks for the camera,
 * then phone state, then runs the face check, stores the new user and returns RESULT_OK. The login
 * screen passes that result on, together with the url extra it was opened with.
 */
package com.neusoft.jilinpmi.user;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static com.neusoft.jilinpmi.TestSupport.grantWhenAsked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.activity.RegisterActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * An 18-character ID number ending in X that is not registered at the start; the registration
     * test adds it.
     */
    private static final String ZHAOLIU = "22010419951120456X";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private static RegisterActivity open() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /**
     * Sets every field and the checkbox, then presses submit, so the form-rules test can break
     * exactly one field per call.
     */
    private static void fill(Activity a, String name, String idno, String pwd1, String pwd2, boolean agree) {
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
        ((EditText) a.findViewById(R.id.et_card_no)).setText(idno);
        ((EditText) a.findViewById(R.id.et_pwd1)).setText(pwd1);
        ((EditText) a.findViewById(R.id.et_pwd2)).setText(pwd2);
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(agree);
        a.findViewById(R.id.btn_register_login).performClick();
    }

    @Test
    public void registeringFromLoginPassesTheFaceCheckAndEndsBothScreens() {
        // The url extra given to the login screen must come back in its result once registration
        // succeeds.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("url", "u3"))
                .setup().get();
        login.findViewById(R.id.tv_right).performClick();
        // The register screen is opened for a result, so the login screen can react to its
        // RESULT_OK below.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = TestSupport.open(asked.intent, RegisterActivity.class);

        fill(register, "赵六", ZHAOLIU, "pass12", "pass12", true);
        grantWhenAsked(register, CAMERA);           // not registered yet; the camera is asked first
        grantWhenAsked(register, READ_PHONE_STATE); // asked before the face check; its grant starts it
        TestSupport.waitUntil(register::isFinishing);

        assertEquals(register.getString(R.string.register_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(ZHAOLIU, StoreUtils.getUserInfo().getIdcode());

        // Hands the register screen's result to the login screen, which then finishes with
        // RESULT_OK and returns the url extra it was started with.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("u3", shadowOf(login).getResultIntent().getStringExtra("url"));
    }

    @Test
    public void formRulesStopBeforeTheServer() {
        RegisterActivity register = open();
        // Sixteen characters, two short of ZHAOLIU, so the ID check fails; each later call breaks
        // one other field: a five-character password, two different passwords, then the unticked
        // checkbox.
        fill(register, "赵六", "2201041995112045", "pass12", "pass12", true);
        assertEquals(register.getString(R.string.invalid_idno), ShadowToast.getTextOfLatestToast());
        fill(register, "赵六", ZHAOLIU, "pass1", "pass12", true);
        assertEquals(register.getString(R.string.invalid_pwd), ShadowToast.getTextOfLatestToast());
        fill(register, "赵六", ZHAOLIU, "pass12", "pass13", true);
        assertEquals(register.getString(R.string.pwd_inconsistent), ShadowToast.getTextOfLatestToast());
        fill(register, "赵六", ZHAOLIU, "pass12", "pass12", false);
        assertEquals(register.getString(R.string.yhxyyszc), ShadowToast.getTextOfLatestToast());
        // No permission was ever asked, so none of these failures got past the form.
        assertNull(shadowOf(register).getLastRequestedPermission());
    }

    @Test
    public void registeredPersonStopsAndAMismatchedNameGetsNoCertifyId() {
        RegisterActivity register = open();
        // An ID number that is already registered is refused before the camera is asked; the toast
        // arrives asynchronously, so the test waits for it.
        fill(register, "张三", TestSupport.ZHANGSAN, "pass12", "pass12", true);
        TestSupport.waitUntil(() -> "该身份证号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(register).getLastRequestedPermission());

        // The right ID with a wrong name passes the form and the camera request, but no certify id
        // is stored, the screen stays open and no user is saved.
        fill(register, "赵七", ZHAOLIU, "pass12", "pass12", true);
        grantWhenAsked(register, CAMERA);
        TestSupport.waitUntil(() -> "无法进行人脸识别，请确认身份信息是否正确。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", StoreUtils.getCertifyId());
        assertFalse(register.isFinishing());
        assertNull(StoreUtils.getUserInfo());
    }
}

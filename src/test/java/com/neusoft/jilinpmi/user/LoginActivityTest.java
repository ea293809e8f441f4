/*
 * Tests the login screen. A correct login agrees to the terms prompt, grants the camera and
 * phone-state permissions in turn, and finishes with RESULT_OK, passing back the starting intent's
 * url extra. A bad id number, a refused prompt and a wrong password store no user and ask no
 * permission. The links open the register, reset, agreement and privacy screens. loginForm starts
 * the screen with an intent and fills in the id number and password; started gives the class name
 * of the next queued screen.
 */
package com.neusoft.jilinpmi.user;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.grantWhenAsked;
import static com.neusoft.jilinpmi.TestSupport.loginForm;
import static com.neusoft.jilinpmi.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.AgreementActivity;
import com.neusoft.jilinpmi.activity.PrivacyPolicyActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.activity.RegisterActivity;
import com.neusoft.jilinpmi.user.activity.WjmmActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.neusoft.jilinpmi.widget.PromptDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void agreeingThePromptLogsInThroughTheFaceCheckAndHandsBackTheIntent() {
        // The "u1" url extra is given so the result intent can be checked for it.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("url", "u1");
        LoginActivity login = loginForm(start, ZHANGSAN, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        // With the agreement box unticked, the login button shows the prompt dialog first instead
        // of logging in.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PromptDialog);
        prompt.findViewById(R.id.agree).performClick();
        // Agreeing ticks the box and goes on with the login.
        assertTrue(((CheckBox) login.findViewById(R.id.checkbox)).isChecked());

        grantWhenAsked(login, CAMERA);           // the password was right; the camera is asked first
        grantWhenAsked(login, READ_PHONE_STATE); // asked before the face check; its grant goes on to it
        TestSupport.waitUntil(login::isFinishing);

        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("u1", shadowOf(login).getResultIntent().getStringExtra("url"));
        // The stored user has the id number that was typed in.
        assertEquals(ZHANGSAN, StoreUtils.getUserInfo().getIdcode());
    }

    @Test
    public void badIdCardRefusedPromptAndWrongPasswordStoreNothing() {
        // This id number has 17 characters, one short of 18, and is rejected on the device before
        // the prompt, so no dialog exists.
        LoginActivity login = loginForm(new Intent(), "22010219850315123", "abc123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("身份证不合法，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) login.findViewById(R.id.et_account)).setText(ZHANGSAN);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc124");
        login.findViewById(R.id.btn_login).performClick();
        // Refusing shows a toast asking the user to accept and leaves the box unticked.
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        assertEquals(login.getString(R.string.yhxyyszc), ShadowToast.getTextOfLatestToast());
        CheckBox box = login.findViewById(R.id.checkbox);
        assertFalse(box.isChecked());

        // Ticking the box directly skips the prompt, so the click goes to the server, which
        // rejects the wrong password.
        box.setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(() -> "身份证号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StoreUtils.getUserInfo());
        // No permission was asked, because the camera and phone steps come only after the server
        // accepts the password.
        assertNull(shadowOf(login).getLastRequestedPermission());
        assertFalse(login.isFinishing());
    }

    @Test
    public void linksOpenRegisterResetAgreementAndPrivacy() {
        LoginActivity login = loginForm(new Intent().putExtra("url", "u2"), "", "");
        TextView tab = login.findViewById(R.id.tv_login);
        tab.performClick(); // the only tab: stays as it is
        // 24sp converted to pixels with scaledDensity; the tab keeps this size after the click.
        assertEquals(24f * login.getResources().getDisplayMetrics().scaledDensity, tab.getTextSize(), 0.01f);

        login.findViewById(R.id.wjmm).performClick();
        assertEquals(WjmmActivity.class.getName(), started(login));
        TextView agreement = login.findViewById(R.id.tv_user_agreement_text);
        // Tapping the agreement text outside its links opens the agreement screen.
        agreement.performClick();
        assertEquals(AgreementActivity.class.getName(),
                started(login));
        Spanned text = (Spanned) agreement.getText();
        Map<String, String> opened = new HashMap<>();
        // Each link span is clicked in turn and keyed by its visible text; the map must hold
        // exactly two entries, agreement and privacy.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            span.onClick(agreement);
            opened.put(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString(),
                    started(login));
        }
        assertEquals(Map.of(login.getString(R.string.register_tip_key1), AgreementActivity.class.getName(),
                login.getString(R.string.register_tip_key2), PrivacyPolicyActivity.class.getName()), opened);

        login.findViewById(R.id.tv_right).performClick();
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), register.intent.getComponent().getClassName());
        // The registration screen is started for a result, and a cancelled result leaves login
        // open.
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
    }
}

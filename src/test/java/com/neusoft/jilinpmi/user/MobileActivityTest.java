/*
 * Tests binding a mobile number for a logged-in user with no number yet. The get-code button
 * checks the number on the device first, then asks the server to send a code and starts a
 * countdown with red digits during which the button can't be tapped. The bind button sends the
 * typed code. A wrong code keeps the screen open. The code the server last sent binds the number,
 * returns it in the result and uses up that code.
 */
package com.neusoft.jilinpmi.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.user.activity.MobileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MobileActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
    }

    @Test
    public void codeCountsDownAndOnlyTheRightCodeBindsTheMobile() {
        TestSupport.login(TestSupport.WANGWU); // no mobile bound yet
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_phone);
        EditText code = activity.findViewById(R.id.et_verify_code);
        TextView getCode = activity.findViewById(R.id.tv_verify_code);
        TextView bind = activity.findViewById(R.id.btn_update_mobile);

        getCode.performClick();
        assertEquals(activity.getString(R.string.null_phone), ShadowToast.getTextOfLatestToast());
        // Ten digits, so the number is rejected before any request.
        phone.setText("1381234567");
        getCode.performClick();
        assertEquals(activity.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isEnabled()); // no code typed yet

        phone.setText("13812345678");
        getCode.performClick();
        TestSupport.waitUntil(() -> activity.getString(R.string.get_vierfy_code_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server issued for this number.
        String sms = server.lastSmsCode("13812345678");
        // The countdown starts near 180 seconds; 17x or 18x allows for time spent waiting for the
        // server.
        assertTrue(getCode.getText().toString().matches("1[78]\\d秒后可重新发送"));
        // One colour span covers the first two characters, the leading digits.
        assertEquals(1, ((Spanned) getCode.getText()).getSpans(0, 2, ForegroundColorSpan.class).length); // digits red
        assertFalse(getCode.isClickable());
        TestSupport.advance(60_000);
        assertTrue(getCode.getText().toString().matches("1[12]\\d秒后可重新发送"));
        // 60 s plus 121 s is 181 s, past the 180 s countdown, so the label resets and the button
        // can be tapped again.
        TestSupport.advance(121_000);
        assertEquals(activity.getString(R.string.cxhqyzm), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // Chooses a code that surely differs from the one the server sent.
        String wrong = sms.equals("000000") ? "111111" : "000000";
        code.setText(wrong);
        bind.performClick();
        TestSupport.waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        code.setText(sms);
        bind.performClick();
        TestSupport.waitUntil(activity::isFinishing);
        assertEquals(activity.getString(R.string.bind_phone_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("13812345678", shadowOf(activity).getResultIntent().getStringExtra("mobile"));
        // After a successful bind the server no longer holds that code for the number.
        assertNotEquals(sms, server.lastSmsCode("13812345678")); // the code is used up
    }
}

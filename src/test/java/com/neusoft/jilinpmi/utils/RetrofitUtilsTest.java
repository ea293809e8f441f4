/*
 * Drives the interceptor through SZViewModel calls and the shared StoreUtils store. The reset
 * token is stored as the app stores it. The effect of each token is read from the call's result
 * and from any login screen started through the application, and the store is emptied at the end.
 */
package com.neusoft.jilinpmi.utils;

import static com.neusoft.jilinpmi.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The interceptor: the token header (the user's, else the reset token) and code 41 -> login screen. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitUtilsTest {

    @Test
    public void requestsCarryUserTokenElseResetTokenAndCode41OpensLogin() {
        // Starts from an empty store, so neither a user token nor a reset token is left over from
        // another test.
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        SZViewModel viewModel = new SZViewModel();

        // A face check of 李四 (not logged in) hands out a password-reset token, stored as the app does.
        StoreUtils.setCertifyId(await(viewModel.getCertifyId(TestSupport.LISI, "李四")));
        StoreUtils.setToken(await(viewModel.faceVerify("N", "")).getUserInfo().getToken());

        // The reset token is no login: the server answers 41 and the login screen opens over a new task, while the
        // reply still reaches the call, which shows the server's message.
        assertEquals(Integer.valueOf(1), await(viewModel.getParticInfo()));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masks out any other flags so only the new-task bit is compared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // ... but it is sent, so the reset succeeds.
        assertEquals(Integer.valueOf(0), await(viewModel.updatePassword("newpwd1")));

        // A stored user's token wins over the reset token.
        TestSupport.login(TestSupport.ZHANGSAN);
        assertEquals(Integer.valueOf(0), await(viewModel.getParticInfo()));
        // With a real login the call succeeds and no login screen is started.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Removes the user and the reset token so the store is left empty.
        StoreUtils.exit();
        StoreUtils.setToken(null);
    }
}

/*
 * Drives SZViewModel's calls directly against the backend server that TestSupport.reset starts,
 * checking each success result and each refusal: a returned 1, a toast with the server's message,
 * a dialog, or null. Login state held by StoreUtils decides whose data the backend answers with.
 * Face login needs its calls in order: getCertifyId, then a faceVerify that passes, then
 * loginByFace. The last test checks that a refusal arriving after its screen is destroyed shows
 * nothing.
 */
package com.neusoft.jilinpmi.apiservice;

import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.await;
import static com.neusoft.jilinpmi.TestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.ViewModelProviders;

import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.AgreementActivity;
import com.neusoft.jilinpmi.base.MsgBean;
import com.neusoft.jilinpmi.user.bean.UserBean;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The view-model calls no screen makes, each against the backend, with the server's refusal. */
@RunWith(RobolectricTestRunner.class)
public class SZViewModelTest {
    /**
     * JUnit builds a new test object for every test method, so this view-model is not shared
     * between tests; the backend and stored state are reset separately in setUp.
     */
    private final SZViewModel viewModel = new SZViewModel();

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the same backend and stored state; the
        // read and delete assertions depend on that.
        TestSupport.reset();
    }

    /**
     * Blocks on queryMsg for one order state through await and returns the entry whose rid
     * matches, or null when none does.
     */
    private MsgBean.MsgInfo find(String orderState, String rid) {
        for (MsgBean.MsgInfo m : await(viewModel.queryMsg(orderState))) {
            if (rid.equals(m.getRid())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void setReadMsgMarksOwnMessageReadAndRefusesUnknownId() {
        login(ZHANGSAN);
        // Result codes are 0 for success and 1 for a refusal, as each test checks; marking the
        // message read turns its flag from "0" to "1".
        assertEquals("0", find("MERCHANT_WAIT_PAY", "M202405010001").getIsRead());

        assertEquals(Integer.valueOf(0), await(viewModel.setReadMsg("M202405010001")));
        assertEquals("1", find("MERCHANT_WAIT_PAY", "M202405010001").getIsRead());

        // An id that exists for no one is refused with 1, and the server's message reaches the
        // user as the latest toast.
        assertEquals(Integer.valueOf(1), await(viewModel.setReadMsg("M209901019999")));
        assertEquals("消息不存在：M209901019999", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void delMessageDeletesOwnMessagesButNotAnotherPersons() {
        login(ZHANGSAN);
        // Both ids go in one comma-separated string; afterwards MERCHANT_PAID is empty, so these
        // two were the only messages in that state.
        assertEquals(Integer.valueOf(0), await(viewModel.delMessage("M202404200003,M202404280004")));
        assertTrue(await(viewModel.queryMsg("MERCHANT_PAID")).isEmpty());

        // M202404150005 is 李四's order: for 张三 it does not exist.
        assertEquals(Integer.valueOf(1), await(viewModel.delMessage("M202404150005")));
    }

    @Test
    public void getParticInfoNeedsALogin() {
        login(ZHANGSAN);
        assertEquals(Integer.valueOf(0), await(viewModel.getParticInfo()));

        // Clearing the stored login makes the same call fail with 1.
        StoreUtils.exit();
        assertEquals(Integer.valueOf(1), await(viewModel.getParticInfo()));
    }

    @Test
    public void loginByFaceNeedsAPassedFaceCheckOfThatPerson() {
        AgreementActivity screen = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        // The certify id from getCertifyId is stored first so that faceVerify can check it;
        // loginByFace succeeds only after that check reports SUCCESS.
        StoreUtils.setCertifyId(await(viewModel.getCertifyId(ZHANGSAN, "张三")));
        assertEquals("SUCCESS", await(viewModel.faceVerify("N", "")).getCertify_state());
        UserBean.UserInfo user = await(viewModel.loginByFace(ZHANGSAN, screen));
        assertEquals(ZHANGSAN, user.getIdcode());
        assertNotNull(user.getToken());

        // The passed check was used up by that login.
        assertNull(await(viewModel.loginByFace(ZHANGSAN, screen)));
        TestSupport.dialogSaying("人脸识别比对失败，请确保本人登录或检查身份证号码是否正确！");
    }

    @Test
    public void aRefusalArrivingAfterTheScreenIsGoneShowsNoDialog() throws InterruptedException {
        ActivityController<AgreementActivity> screen = Robolectric.buildActivity(AgreementActivity.class).setup();
        // Takes the view-model scoped to the screen and starts a face login with no face check
        // before it, so the server refuses it; the result is not awaited.
        ViewModelProviders.of(screen.get()).get(SZViewModel.class).loginByFace(ZHANGSAN, screen.get()); // no face check
        screen.pause().stop().destroy();
        // A real wait lets the refusal come back while the screen is already destroyed; advance(0)
        // then lets anything it posted run before the dialog check.
        Thread.sleep(1000);
        TestSupport.advance(0);
        assertNull(ShadowDialog.getLatestDialog());
    }
}

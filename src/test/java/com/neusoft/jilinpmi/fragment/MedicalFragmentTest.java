/*
 * Exercises the medical tab's three entries: registration, e-prescription and mobile payment. An
 * entry that needs a login sends the user to log in and then resumes. Entries that need a server
 * ticket open their page once the ticket call returns. A token the server no longer knows sends
 * the user back to LoginActivity. Without an authcode the user is routed through CardActivity, and
 * its OK result hands the paused request back so that payment opens.
 */
package com.neusoft.jilinpmi.fragment;

import static com.neusoft.jilinpmi.TestSupport.LISI;
import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.await;
import static com.neusoft.jilinpmi.TestSupport.loginThrough;
import static com.neusoft.jilinpmi.TestSupport.mainWithArea;
import static com.neusoft.jilinpmi.TestSupport.opened;
import static com.neusoft.jilinpmi.TestSupport.openedSoon;
import static com.neusoft.jilinpmi.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.index.activity.CardActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicalFragmentTest {
    private MainActivity main;
    private View root;

    /**
     * Each test starts from a main screen with an area stored and the medical tab showing.
     */
    @Before
    public void openTab() {
        main = mainWithArea().get();
        root = tab(main, R.id.tab_item_medical);
    }

    @Test
    public void registrationResumesAfterLoginPrescriptionAndPayOpenServerPagesStaleLoginLogsInAgain() {
        root.findViewById(R.id.yygh).performClick();
        loginThrough(main, ZHANGSAN);
        assertEquals("WebActivity 医保挂号 true https://gateway.ybfw.ybj.jl.gov.cn/medservice/#/index", opened());
        root.findViewById(R.id.dzcf).performClick();
        // openedSoon waits for the activity started once the ticket call returns; only the start
        // of the url is checked because the ticket differs on every call.
        assertTrue(openedSoon().startsWith("WebActivity 电子处方 false " + Constants.BASE_URL + "pages/rx?ticket="));
        root.findViewById(R.id.ydzf).performClick();
        assertTrue(openedSoon().startsWith("WebActivity 移动支付 false " + Constants.BASE_URL + "pages/pay/list?ticket="));

        TestSupport.freshBackend(); // the server no longer knows the stored token
        root.findViewById(R.id.ydzf).performClick();
        // The same entry now fails its ticket call and opens the login screen instead.
        assertEquals("LoginActivity", openedSoon());
    }

    @Test
    public void withoutAuthcodeLoginLeadsToTheCardWhichHandsMobilePayBackOnceAuthorised() {
        root.findViewById(R.id.ydzf).performClick();
        // LISI has no authcode, so after login the card screen is started for a result instead of
        // the payment page.
        loginThrough(main, LISI);
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(CardActivity.class.getName(), asked.getComponent().getClassName());
        // 李四 activated the e-card earlier in this login, as the card screen's activation does.
        SZViewModel ec = new SZViewModel();
        // The certify id is stored first, then a face check passes, and getChnlEcUrl uses its live
        // photo; the calls go in that order.
        StoreUtils.setCertifyId(await(ec.getCertifyId(LISI, "李四")));
        await(ec.getChnlEcUrl(await(ec.faceVerify("Y_O", "")).getAlive_photo(), main));

        CardActivity card = Robolectric.buildActivity(CardActivity.class, asked).setup().get();
        // The card screen reports OK once it finds the e-card authorised.
        TestSupport.waitUntil(() -> shadowOf(card).getResultCode() == Activity.RESULT_OK);
        // Back is pressed again until the screen is finishing, because a single press may not
        // close it.
        while (!card.isFinishing()) {
            card.onBackPressed();
        }
        opened(); // forgets what the card screen asked
        // Handing the card's own result code and intent to MainActivity lets the waiting payment
        // request go on.
        shadowOf(main).receiveResult(asked, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertTrue(openedSoon().startsWith("WebActivity 移动支付 false " + Constants.BASE_URL + "pages/pay/list?ticket="));
    }
}

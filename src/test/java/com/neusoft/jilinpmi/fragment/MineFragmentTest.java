/*
 * Checks the Mine tab of MainActivity: the header showing name and card number, which rows need a
 * login, and how the row that asked resumes after logging in. It also checks where rows lead with
 * and without an authcode. Login screens started by rows are either backed out of with
 * RESULT_CANCELED or passed through with loginThrough. The settings and account-cancel rows also
 * receive the results of their screens; those screens end logged out, which leaves the header in
 * its logged-out state with no further call.
 */
package com.neusoft.jilinpmi.fragment;

import static com.neusoft.jilinpmi.TestSupport.LISI;
import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.loginThrough;
import static com.neusoft.jilinpmi.TestSupport.mainWithArea;
import static com.neusoft.jilinpmi.TestSupport.opened;
import static com.neusoft.jilinpmi.TestSupport.login;
import static com.neusoft.jilinpmi.TestSupport.open;
import static com.neusoft.jilinpmi.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.mine.SettingsActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.user.activity.ZxzhActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private View root;

    /**
     * Clicks a row and returns what it started, or an empty string when it started nothing.
     */
    private String click(int row) {
        root.findViewById(row).performClick();
        return opened();
    }

    /**
     * Joins name and card number with |, so the logged-out header reads "请登录|" with an empty card
     * number.
     */
    private String header() {
        return ((TextView) root.findViewById(R.id.tv_name)).getText() + "|" + ((TextView) root.findViewById(R.id.tv_card_no)).getText();
    }

    @Test
    public void rowsAskForLoginAndTheAskingRowResumesThenOpenTheirScreens() {
        MainActivity main = mainWithArea().get();
        root = tab(main, R.id.tab_item_mine);
        assertEquals("请登录|", header());
        // About needs no login.
        assertEquals("AboutActivity", click(R.id.rl_about));
        // Each of these rows starts LoginActivity while nobody is logged in; backing out keeps the
        // state logged out for the next row.
        for (int row : new int[]{R.id.rl_mine, R.id.rl_card, R.id.rl_wait_pay, R.id.rl_pay_list, R.id.rl_bind_phone,
                R.id.rl_setting, R.id.rl_zxzh}) {
            root.findViewById(row).performClick();
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null); // backs out
        }
        // Password change resumes after the login it asked for.
        root.findViewById(R.id.rl_update_password).performClick();
        loginThrough(main, ZHANGSAN);
        assertEquals("UpdatePwdActivity", opened());
        assertEquals("张三|" + ZHANGSAN, header());

        for (int row : new int[]{R.id.rl_mine, R.id.rl_card, R.id.rl_wait_pay, R.id.rl_pay_list}) {
            assertEquals("", click(row)); // logged in and authorised: nothing to do
        }
        // Once the user is logged in, binding a phone opens its own screen.
        assertEquals("MobileActivity", click(R.id.rl_bind_phone));
        login(LISI); // no authcode: the card rows open the e-card
        assertEquals("CardActivity", click(R.id.rl_wait_pay));
        // Logged out again, the card row asks for login and then, with no authcode, opens the
        // e-card.
        StoreUtils.exit();
        root.findViewById(R.id.rl_card).performClick();
        loginThrough(main, LISI);
        assertEquals("CardActivity", opened());
        assertEquals("SettingsActivity", click(R.id.rl_setting));
        assertEquals("ZxzhActivity", click(R.id.rl_zxzh));
    }

    @Test
    public void settingsAndCancelRowsResumeAfterLoginAndEndLoggedOut() {
        MainActivity main = mainWithArea().get();
        root = tab(main, R.id.tab_item_mine);
        root.findViewById(R.id.rl_setting).performClick();
        loginThrough(main, LISI);
        // The settings screen the resumed row started, built as a real activity.
        Intent asked = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = open(asked, SettingsActivity.class);
        // Exit logs out and finishes settings with a result, which MainActivity then receives.
        settings.findViewById(R.id.btn_exit).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(settings).getResultCode(), null);
        assertEquals("请登录|", header());
        assertEquals("", opened());

        // The account-cancel screen's form needs these two permissions before it can be used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        root.findViewById(R.id.rl_zxzh).performClick();
        loginThrough(main, LISI);
        asked = shadowOf(main).getNextStartedActivity();
        ZxzhActivity zxzh = open(asked, ZxzhActivity.class);
        ((EditText) zxzh.findViewById(R.id.et_account)).setText(LISI);
        ((EditText) zxzh.findViewById(R.id.et_pwd2)).setText("abc123");
        zxzh.findViewById(R.id.btn_register_login).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog submits the cancellation; the screen finishes once the server
        // answers.
        TestSupport.waitUntil(zxzh::isFinishing);
        assertEquals("LoginActivity", opened()); // the cancel screen's own
        // Dialogs are counted before the result is handed back; an equal count afterwards shows
        // that receiving it made no call, since a call would show another dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(main).receiveResult(asked, shadowOf(zxzh).getResultCode(), null);
        assertEquals("请登录|", header());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no call is made
    }
}

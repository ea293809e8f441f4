/*
 * Tests MainActivity against a fresh backend with stored state cleared. The tests cover tab
 * switching and fragment reuse, including after recreation, then the code tab's route through
 * login to the e-card, then the optional and forced update dialogs through to the downloaded apk.
 */
package com.neusoft.jilinpmi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.fragment.EcdemicFragment;
import com.neusoft.jilinpmi.fragment.IndexFragment;
import com.neusoft.jilinpmi.fragment.MedicalFragment;
import com.neusoft.jilinpmi.fragment.MineFragment;
import com.neusoft.jilinpmi.index.activity.CardActivity;
import com.neusoft.jilinpmi.user.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        // reset clears the stored user, so the code tab starts at login.
        server = TestSupport.reset();
    }

    @Test
    public void eachTabShowsAndKeepsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tab_item_index, R.id.tab_item_ecdemic, R.id.tab_item_medical, R.id.tab_item_mine};
        Class<?>[] kinds = {IndexFragment.class, EcdemicFragment.class, MedicalFragment.class, MineFragment.class};
        Fragment[] first = new Fragment[4];
        // Eight clicks go through the four tabs twice. The first pass records each fragment, and
        // the second pass checks that the same instance comes back.
        for (int i = 0; i < 8; i++) {
            main.findViewById(tabs[i % 4]).performClick();
            TestSupport.advance(0);
            List<Fragment> shown = main.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> !f.isHidden()).collect(Collectors.toList());
            // Exactly one fragment is not hidden after each click, so tabs hide rather than stack.
            assertEquals(1, shown.size());
            assertTrue(kinds[i % 4].isInstance(shown.get(0)) && shown.get(0).getView().isShown());
            assertTrue(main.findViewById(tabs[i % 4]).isSelected());
            // For i from 0 to 3 the shown fragment is stored; from 4 to 7 the stored one is kept
            // and must match.
            first[i % 4] = i < 4 ? shown.get(0) : first[i % 4];
            assertSame(first[i % 4], shown.get(0));
        }
        // Four fragments in total means revisiting a tab never added a new one.
        assertEquals(4, main.getSupportFragmentManager().getFragments().size());

        // Recreated (a rotation): only the new instance's home tab, no restored tab beside it.
        main = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        List<Fragment> all = main.getSupportFragmentManager().getFragments();
        // Only one fragment exists after recreation, and it is the index tab.
        assertEquals(1, all.size());
        assertTrue(all.get(0) instanceof IndexFragment && all.get(0).getView().isShown());
    }

    @Test
    public void codeTabOpensLoginThenTheECard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_item_code).performClick();
        // The code tab starts login for a result with request code 0.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);

        // Logs in through the view model instead of the form, then reports RESULT_OK to main.
        TestSupport.login(TestSupport.ZHANGSAN);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
        // With a logged-in user, main's result handling opens CardActivity.
        assertEquals(CardActivity.class.getName(), TestSupport.started(main));
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsTheApk() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The default backend offers 1.5.0, and the dialog has a cancel button that closes it.
        Dialog optional = TestSupport.updateDialog();
        assertEquals("发现新版本V1.5.0", ((TextView) optional.findViewById(R.id.tv_update_title)).getText().toString());
        optional.findViewById(R.id.btn_update_cancel).performClick();
        assertFalse(optional.isShowing());

        server.offerVersion("1.5.0", "1.5.0"); // 1.4.0 is no longer allowed: must "1"
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog must = TestSupport.updateDialog();
        // A forced update has no cancel button.
        assertNull(must.findViewById(R.id.btn_update_cancel));
        TextView sure = must.findViewById(R.id.btn_update_sure);
        sure.performClick();
        // Pressing update first brings up an alert with a continue-download button, which is
        // pressed.
        AlertDialog mobile = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("继续下载", mobile.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the button's text changes to the download-finished label.
        TestSupport.waitUntil(() -> "下载完成".equals(sure.getText().toString()));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "jilinpmi-1.5.0.apk");
        // The saved apk must be the same length as the stub the backend serves.
        assertEquals(new File(getClass().getResource("/stubs/jilinpmi-1.5.0.apk").toURI()).length(), apk.length());
        // The forced dialog stays up after the download.
        assertTrue(must.isShowing());
    }
}

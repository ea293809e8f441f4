package com.neusoft.jilinpmi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.fragment.EcdemicFragment;
import com.neusoft.jilinpmi.fragment.IndexFragment;
import com.neusoft.jilinpmi.fragment.MedicalFragment;
import com.neusoft.jilinpmi.fragment.MineFragment;
import com.neusoft.jilinpmi.index.activity.CardActivity;
import com.neusoft.jilinpmi.user.MobileActivityTest;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshBackend();
        StoreUtils.exit();
    }

    /** Builds the activity a started intent names, with that intent. */
    public static <T extends Activity> T open(Intent started, Class<T> expected) {
        assertEquals(expected.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, started).setup().get();
        TestSupport.advance(0);
        return activity;
    }

    /** The view showing this text (for a list item, its row) under root, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                View hit = find(child, text);
                if (hit != null) {
                    return root instanceof RecyclerView ? child : hit;
                }
            }
        }
        return null;
    }

    private static Dialog updateDialog() {
        TestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_update_title) != null));
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.tv_update_title) != null).findFirst().get();
    }

    @Test
    public void eachTabShowsAndKeepsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Integer> tabs = Arrays.asList(R.id.tab_item_index, R.id.tab_item_ecdemic, R.id.tab_item_medical, R.id.tab_item_mine);
        List<Class<?>> kinds = Arrays.asList(IndexFragment.class, EcdemicFragment.class, MedicalFragment.class, MineFragment.class);
        Fragment[] first = new Fragment[4];
        for (int round = 0; round < 2; round++) {
            for (int t = 0; t < 4; t++) {
                main.findViewById(tabs.get(t)).performClick();
                TestSupport.advance(0);
                List<Fragment> added = main.getSupportFragmentManager().getFragments();
                Fragment shown = added.stream().filter(f -> !f.isHidden()).findFirst().get();
                assertEquals(1, added.stream().filter(f -> !f.isHidden()).count());
                assertTrue(kinds.get(t).isInstance(shown) && shown.getView().isShown());
                assertTrue(main.findViewById(tabs.get(t)).isSelected());
                if (round == 0) {
                    first[t] = shown;
                } else {
                    assertSame(first[t], shown);
                    assertEquals(4, added.size());
                }
            }
        }
    }

    @Test
    public void codeTabOpensLoginThenTheECard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_item_code).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(0, login.requestCode);

        MobileActivityTest.login("220102198503151237");
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, login.intent);
        assertEquals(CardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tab_item_code).performClick();
        assertEquals(CardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.tab_item_index).isSelected());
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsTheApk() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog optional = updateDialog();
        assertEquals("发现新版本V1.5.0", ((TextView) optional.findViewById(R.id.tv_update_title)).getText().toString());
        optional.findViewById(R.id.btn_update_cancel).performClick();
        assertFalse(optional.isShowing());

        server.offerVersion("1.5.0", "1.5.0"); // 1.4.0 is no longer allowed: must "1"
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog must = updateDialog();
        assertNull(must.findViewById(R.id.btn_update_cancel));
        TextView sure = must.findViewById(R.id.btn_update_sure);
        sure.performClick();
        AlertDialog mobile = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        mobile.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> "下载完成".equals(sure.getText().toString()));
        File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "jilinpmi-1.5.0.apk");
        assertEquals(new File(getClass().getResource("/stubs/jilinpmi-1.5.0.apk").toURI()).length(), apk.length());
        assertTrue(must.isShowing());
    }
}

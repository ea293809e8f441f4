/*
 * Covers the home tab of MainActivity: the area picker popup that opens while no area is stored,
 * and how picking an area stores it and reloads the menus and the access code. It also covers the
 * login banner, pull to refresh, the header fade while scrolling, and where each menu entry leads
 * depending on login and authcode. setUp stores only the area list, so each test decides login and
 * the chosen area itself. Menus, codes and icons arrive from background calls, so the tests poll
 * with waitUntil instead of asserting at once.
 */
package com.neusoft.jilinpmi.fragment;

import static com.neusoft.jilinpmi.TestSupport.LISI;
import static com.neusoft.jilinpmi.TestSupport.ZHANGSAN;
import static com.neusoft.jilinpmi.TestSupport.chooseType;
import static com.neusoft.jilinpmi.TestSupport.login;
import static com.neusoft.jilinpmi.TestSupport.loginThrough;
import static com.neusoft.jilinpmi.TestSupport.mainWithArea;
import static com.neusoft.jilinpmi.TestSupport.opened;
import static com.neusoft.jilinpmi.TestSupport.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.utils.StoreUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    /** Only the area list stored (as the splash screen does it); login's permissions granted. */
    @Before
    public void setUp() {
        TestSupport.areasOnly();
    }

    /**
     * Returns the item view at a position once the RecyclerView has bound it;
     * findViewHolderForAdapterPosition stays null until the adapter is filled and laid out, so the
     * helper polls for it first.
     */
    private static View item(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        TestSupport.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedAreaIsStoredAndReloadsMenusAndCodeWithIconsRefreshFadeAndBanner() {
        login(ZHANGSAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = tab(main, R.id.tab_item_index);
        // The latest popup shown in the application is the area picker, which the tab opened by
        // itself because no area was stored.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing()); // no area stored yet
        // Picking the row at position 1 closes the popup, stores that area and shows its name at
        // the top of the tab.
        item(picker.getContentView(), R.id.rv_area, 1).performClick();
        assertFalse(picker.isShowing());
        assertEquals("220100", StoreUtils.getAreaInfo().getId());
        assertEquals("长春市", ((TextView) root.findViewById(R.id.tv_top_area)).getText().toString());
        // Reopening the picker marks the stored area's row as selected and leaves the other rows
        // unselected.
        root.findViewById(R.id.tv_top_area).performClick();
        assertTrue(item(picker.getContentView(), R.id.rv_area, 1).findViewById(R.id.tv_area).isSelected());
        assertFalse(item(picker.getContentView(), R.id.rv_area, 0).findViewById(R.id.tv_area).isSelected());
        // Picking the stored area again still reloads the menus and the access code, which the
        // waits below depend on.
        item(picker.getContentView(), R.id.rv_area, 1).performClick();
        // 长春市's menus hold its own item in group c; the access code for the area is stored.
        TestSupport.waitUntil(() -> ((RecyclerView) root.findViewById(R.id.recyclerview3)).getAdapter().getItemCount() == 4);
        // Polls until a code beginning with AC has been stored for the area.
        TestSupport.waitUntil(() -> StoreUtils.getCode().startsWith("AC"));
        ImageView icon = item(root, R.id.recyclerview1, 0).findViewById(R.id.iv_icon);
        TestSupport.waitUntil(() -> icon.getDrawable() != null);
        // Banner for a logged-in, authorised user: the name, two spaces, then the id number.
        assertEquals("张三  " + ZHANGSAN, ((TextView) root.findViewById(R.id.auth_notify)).getText().toString());

        SmartRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        // autoRefresh returns true when it starts a refresh; the loop then moves the clock forward
        // 100 ms at a time until the layout is back to None.
        assertTrue(refresh.autoRefresh());
        TestSupport.waitUntil(() -> {
            TestSupport.advance(100);
            return refresh.getState() == RefreshState.None; // closes only after the menus came back
        });

        View scroll = root.findViewById(R.id.scrollView), header = root.findViewById(R.id.view_height);
        // With the fade running from 50 to 75, scroll 60 is (60 - 50) / (75 - 50) = 0.4 of the
        // way, and 0.4 × 255 = 102 alpha.
        scroll.scrollTo(0, 60); // fades from scroll 50 to the bar's height (75 px)
        assertEquals(102, Color.alpha(((ColorDrawable) header.getBackground()).getColor()));
    }

    @Test
    public void entriesGoToLoginAndResumeOrToTheCardOrThePage() {
        // An area is stored but nobody is logged in, so the banner asks the user to log in.
        ActivityController<MainActivity> screen = mainWithArea();
        MainActivity main = screen.get();
        View root = tab(main, R.id.tab_item_index);
        TextView banner = root.findViewById(R.id.auth_notify);
        assertEquals(main.getString(R.string.qdl), banner.getText().toString());
        String base = Constants.BASE_URL;

        item(root, R.id.recyclerview2, 0).performClick(); // filing: login, then the type picks one of two urls
        loginThrough(main, ZHANGSAN);
        // Choice 1 gives the cxjm url, where choice 0 on the filing tab gives zgyb.
        chooseType(main, 1);
        assertEquals("WebActivity 城乡居民医保异地备案 true " + base + "pages/filing/#/cxjm", opened());
        // Now that the user is logged in, this entry opens its page directly with needCode true.
        item(root, R.id.recyclerview1, 0).performClick();
        assertEquals("WebActivity 参保信息查询 true " + base + "pages/svc/a01", opened());
        root.findViewById(R.id.tv_more).performClick();
        assertEquals("MoreActivity", opened());

        login(LISI); // no authcode: activation hint, entries open the e-card
        // Pausing and resuming makes the tab read the stored user again, so the banner changes to
        // the activation hint.
        screen.pause().resume();
        assertEquals(main.getString(R.string.jhnotify), banner.getText().toString());
        item(root, R.id.recyclerview3, 1).performClick();
        // Without an authcode, an entry that needs one opens CardActivity instead, with needCode
        // false and no url.
        assertEquals("CardActivity 个人参保证明 false null", opened());
        item(root, R.id.recyclerview3, 0).performClick(); // isidno 0: open to all, no code
        assertEquals("WebActivity 医保要闻 false " + base + "pages/svc/c01", opened());
    }

    @Test
    public void gridAndAreaLabelWithNoAreaStoredKeepToThePicker() {
        // With no area stored the picker opens and stays open, and a click on a menu entry starts
        // nothing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = tab(main, R.id.tab_item_index);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        item(root, R.id.recyclerview1, 0).performClick(); // the picker is still open
        assertTrue(picker.isShowing());
        assertEquals("", opened());

        // An empty area list gives a new main screen with no picker at all; tapping the area label
        // and an entry still starts nothing.
        StoreUtils.setAreaList(new ArrayList<>()); // no areas: no picker at all
        View bare = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tab_item_index);
        bare.findViewById(R.id.tv_top_area).performClick();
        item(bare, R.id.recyclerview1, 0).performClick();
        assertEquals("", opened());
    }
}

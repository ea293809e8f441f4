package com.neusoft.jilinpmi.fragment;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.apiservice.Constants;
import com.neusoft.jilinpmi.apiservice.SZViewModel;
import com.neusoft.jilinpmi.user.activity.LoginActivity;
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

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {
    static final String ZHANGSAN = "220102198503151237", LISI = "220202199007082340";

    /** Fresh backend, nothing stored, the area list loaded as the splash screen does, login's permissions granted. */
    @Before
    public void reset() {
        TestSupport.freshBackend();
        StoreUtils.exit();
        StoreUtils.setAreaInfo(null);
        StoreUtils.setYDList(null);
        await(new SZViewModel().getArea());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_PHONE_STATE);
    }

    static <T> T await(LiveData<T> data) {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        TestSupport.waitUntil(() -> value.get() != null);
        return value.get();
    }

    /** Stores the user of a password login on the server. */
    static void storeLogin(String idcode) {
        StoreUtils.setUserInfo(await(new SZViewModel().loginByPassword(idcode, "abc123")));
    }

    /** Clicks a tab of the main screen and gives the view of the fragment it shows. */
    static View tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        shadowOf(getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no fragment shown");
    }

    /** The screen started last, as "Class title needCode url" (page extras only when given), or "" if none. */
    static String opened() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null || i.getComponent() == null) {
            return i == null ? "" : i.getAction() + " " + i.getData();
        }
        String page = i.hasExtra("needCode") ? " " + i.getStringExtra("title") + " " + i.getBooleanExtra("needCode", false)
                + " " + i.getStringExtra("url") : "";
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + page;
    }

    /** Logs in on the login screen the main screen opened (as a person would) and hands its result back. */
    static void loginThrough(MainActivity main, String idcode) {
        Intent asked = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(idcode);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        shadowOf(main).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    /** Picks the insurance type in the type dialog: 0 employee, 1 resident. */
    static void chooseType(MainActivity main, int type) {
        shadowOf(getMainLooper()).idle();
        View dialog = main.getSupportFragmentManager().findFragmentByTag("type_app").requireView();
        dialog.findViewById(type == 0 ? R.id.radio_button1 : R.id.radio_button2).performClick();
        dialog.findViewById(R.id.confirm).performClick();
    }

    static RecyclerView.ViewHolder item(View root, int grid, int position) {
        RecyclerView list = root.findViewById(grid);
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void areaPickerStoresAreaAndReloadsMenusAndCodeWithRefreshFadeAndBanner() {
        storeLogin(ZHANGSAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = tab(main, R.id.tab_item_index);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        assertEquals("", StoreUtils.getCode()); // no area yet: no access code asked

        RecyclerView areas = picker.getContentView().findViewById(R.id.rv_area);
        areas.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertFalse(picker.isShowing());
        assertEquals("220100", StoreUtils.getAreaInfo().getId());
        assertEquals("长春市", ((TextView) root.findViewById(R.id.tv_top_area)).getText().toString());
        assertTrue(areas.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_area).isSelected());
        assertFalse(areas.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_area).isSelected());
        // 长春市's menus carry its own item in group c; the access code for it is stored.
        TestSupport.waitUntil(() -> ((RecyclerView) root.findViewById(R.id.recyclerview3)).getAdapter().getItemCount() == 4);
        TestSupport.waitUntil(() -> StoreUtils.getCode().startsWith("AC"));
        assertEquals(8, ((RecyclerView) root.findViewById(R.id.recyclerview1)).getAdapter().getItemCount());
        assertEquals(2, StoreUtils.getYDList().size());
        assertEquals(View.VISIBLE, root.findViewById(R.id.header1).getVisibility());
        RecyclerView.ViewHolder first = item(root, R.id.recyclerview1, 0);
        assertEquals("参保信息查询", ((TextView) first.itemView.findViewById(R.id.tv_name)).getText().toString());
        ImageView icon = first.itemView.findViewById(R.id.iv_icon);
        TestSupport.waitUntil(() -> icon.getDrawable() != null); // the server's icon, through ImageLoader
        assertEquals("张三  " + ZHANGSAN, ((TextView) root.findViewById(R.id.auth_notify)).getText().toString());

        SmartRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoRefresh());
        TestSupport.waitUntil(() -> {
            TestSupport.advance(100);
            return refresh.getState() == RefreshState.None;
        });

        // The header bar fades in between scroll 50 and its own height (75 px here).
        View scroll = root.findViewById(R.id.scrollView);
        View header = root.findViewById(R.id.view_height);
        scroll.scrollTo(0, 60);
        assertEquals(102, Color.alpha(((ColorDrawable) header.getBackground()).getColor()));
        scroll.scrollTo(0, 400);
        assertEquals(255, Color.alpha(((ColorDrawable) header.getBackground()).getColor()));
        scroll.scrollTo(0, 20);
        assertEquals(0, Color.alpha(((ColorDrawable) header.getBackground()).getColor()));
    }

    @Test
    public void entriesGoToLoginThenResumeToCardOrPage() {
        StoreUtils.setAreaInfo(StoreUtils.getAreaList().get(0));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        View root = tab(main, R.id.tab_item_index);
        TextView banner = root.findViewById(R.id.auth_notify);
        assertEquals(main.getString(R.string.qdl), banner.getText().toString());
        String base = Constants.BASE_URL;

        // Filing while logged out: login, then the type is asked and the chosen one of its two urls opens.
        item(root, R.id.recyclerview2, 0).itemView.performClick();
        loginThrough(main, ZHANGSAN);
        chooseType(main, 1);
        assertEquals("WebActivity 城乡居民医保异地备案 true " + base + "pages/filing/#/cxjm", opened());
        item(root, R.id.recyclerview1, 0).itemView.performClick();
        assertEquals("WebActivity 参保信息查询 true " + base + "pages/svc/a01", opened());
        root.findViewById(R.id.tv_more).performClick();
        assertEquals("MoreActivity", opened());

        // Logged in without an authcode: the banner asks for activation and entries open the e-card.
        storeLogin(LISI);
        screen.pause().resume(); // back from another screen
        assertEquals(main.getString(R.string.jhnotify), banner.getText().toString());
        item(root, R.id.recyclerview3, 1).itemView.performClick();
        assertEquals("CardActivity 个人参保证明 false null", opened());
        item(root, R.id.recyclerview3, 0).itemView.performClick(); // isidno 0: open to all
        assertEquals("WebActivity 医保要闻 false " + base + "pages/svc/c01", opened());
    }
}

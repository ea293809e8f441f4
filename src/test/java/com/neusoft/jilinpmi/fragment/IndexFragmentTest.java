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

    /** Only the area list stored (as the splash screen does it); login's permissions granted. */
    @Before
    public void reset() {
        TestSupport.freshBackend();
        StoreUtils.exit();
        StoreUtils.setAreaInfo(null);
        StoreUtils.setYDList(null);
        await(new SZViewModel().getArea());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, READ_PHONE_STATE);
    }

    /** A fresh start with the first area stored. */
    static ActivityController<MainActivity> mainWithArea() {
        new IndexFragmentTest().reset();
        StoreUtils.setAreaInfo(StoreUtils.getAreaList().get(0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static <T> T await(LiveData<T> data) {
        AtomicReference<T> value = new AtomicReference<>();
        data.observeForever(value::set);
        TestSupport.waitUntil(() -> value.get() != null);
        return value.get();
    }

    static void storeLogin(String idcode) {
        StoreUtils.setUserInfo(await(new SZViewModel().loginByPassword(idcode, "abc123")));
    }

    static View tab(MainActivity main, int tabId) {
        main.findViewById(tabId).performClick();
        shadowOf(getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** The last started screen as "Class title needCode url" ("" if none); forgets the others. */
    static String opened() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        if (i == null || i.getComponent() == null) {
            return i == null ? "" : i.getAction() + " " + i.getData();
        }
        return i.getComponent().getClassName().replaceAll(".*\\.", "") + (i.hasExtra("needCode") ? " "
                + i.getStringExtra("title") + " " + i.getBooleanExtra("needCode", false) + " " + i.getStringExtra("url") : "");
    }

    static String openedSoon() {
        AtomicReference<String> s = new AtomicReference<>("");
        TestSupport.waitUntil(() -> !s.updateAndGet(old -> opened()).isEmpty());
        return s.get();
    }

    /** Logs in on the login screen just opened, as a person would, and hands its result back. */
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

    /** Picks the type in the type dialog: 0 employee, 1 resident. */
    static void chooseType(MainActivity main, int type) {
        shadowOf(getMainLooper()).idle();
        View dialog = main.getSupportFragmentManager().findFragmentByTag("type_app").requireView();
        dialog.findViewById(type == 0 ? R.id.radio_button1 : R.id.radio_button2).performClick();
        dialog.findViewById(R.id.confirm).performClick();
    }

    static View item(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        TestSupport.waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pickedAreaIsStoredAndReloadsMenusAndCodeWithIconsRefreshFadeAndBanner() {
        storeLogin(ZHANGSAN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = tab(main, R.id.tab_item_index);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing()); // no area stored yet
        item(picker.getContentView(), R.id.rv_area, 1).performClick();
        assertFalse(picker.isShowing());
        assertEquals("220100", StoreUtils.getAreaInfo().getId());
        assertEquals("长春市", ((TextView) root.findViewById(R.id.tv_top_area)).getText().toString());
        root.findViewById(R.id.tv_top_area).performClick();
        assertTrue(item(picker.getContentView(), R.id.rv_area, 1).findViewById(R.id.tv_area).isSelected());
        assertFalse(item(picker.getContentView(), R.id.rv_area, 0).findViewById(R.id.tv_area).isSelected());
        item(picker.getContentView(), R.id.rv_area, 1).performClick();
        // 长春市's menus hold its own item in group c; the access code for the area is stored.
        TestSupport.waitUntil(() -> ((RecyclerView) root.findViewById(R.id.recyclerview3)).getAdapter().getItemCount() == 4);
        TestSupport.waitUntil(() -> StoreUtils.getCode().startsWith("AC"));
        ImageView icon = item(root, R.id.recyclerview1, 0).findViewById(R.id.iv_icon);
        TestSupport.waitUntil(() -> icon.getDrawable() != null);
        assertEquals("张三  " + ZHANGSAN, ((TextView) root.findViewById(R.id.auth_notify)).getText().toString());

        SmartRefreshLayout refresh = root.findViewById(R.id.refreshLayout);
        assertTrue(refresh.autoRefresh());
        TestSupport.waitUntil(() -> {
            TestSupport.advance(100);
            return refresh.getState() == RefreshState.None; // closes only after the menus came back
        });

        View scroll = root.findViewById(R.id.scrollView), header = root.findViewById(R.id.view_height);
        scroll.scrollTo(0, 60); // fades from scroll 50 to the bar's height (75 px)
        assertEquals(102, Color.alpha(((ColorDrawable) header.getBackground()).getColor()));
    }

    @Test
    public void entriesGoToLoginAndResumeOrToTheCardOrThePage() {
        ActivityController<MainActivity> screen = mainWithArea();
        MainActivity main = screen.get();
        View root = tab(main, R.id.tab_item_index);
        TextView banner = root.findViewById(R.id.auth_notify);
        assertEquals(main.getString(R.string.qdl), banner.getText().toString());
        String base = Constants.BASE_URL;

        item(root, R.id.recyclerview2, 0).performClick(); // filing: login, then the type picks one of two urls
        loginThrough(main, ZHANGSAN);
        chooseType(main, 1);
        assertEquals("WebActivity 城乡居民医保异地备案 true " + base + "pages/filing/#/cxjm", opened());
        item(root, R.id.recyclerview1, 0).performClick();
        assertEquals("WebActivity 参保信息查询 true " + base + "pages/svc/a01", opened());
        root.findViewById(R.id.tv_more).performClick();
        assertEquals("MoreActivity", opened());

        storeLogin(LISI); // no authcode: activation hint, entries open the e-card
        screen.pause().resume();
        assertEquals(main.getString(R.string.jhnotify), banner.getText().toString());
        item(root, R.id.recyclerview3, 1).performClick();
        assertEquals("CardActivity 个人参保证明 false null", opened());
        item(root, R.id.recyclerview3, 0).performClick(); // isidno 0: open to all, no code
        assertEquals("WebActivity 医保要闻 false " + base + "pages/svc/c01", opened());
    }
}

/*
 * Runs the "more" services screen under Robolectric with a logged-in user and a stored area. setUp
 * waits for the home screen to load its grid and access code, taps the "more" link and opens the
 * activity it started. The click helper taps an item by its text, then waits until a screen start
 * is queued or the insurance-type chooser fragment appears. Either way it returns the queued
 * intent, or null when only the chooser showed. The tests check the group grids, a page that gets
 * the access code, the filing flow through the chooser, and a page the server builds.
 */
package com.neusoft.jilinpmi.index;

import static com.neusoft.jilinpmi.TestSupport.chooseType;
import static com.neusoft.jilinpmi.TestSupport.find;
import static com.neusoft.jilinpmi.TestSupport.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.activity.MainActivity;
import com.neusoft.jilinpmi.base.WebActivity;
import com.neusoft.jilinpmi.index.activity.MoreActivity;
import com.neusoft.jilinpmi.index.bean.AreaBean;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    private BackendServer server;
    private MoreActivity more;

    /** 张三 (e-card authorised) is logged in with an area chosen; the home tab's "more" opens the screen. */
    @Before
    public void setUp() {
        server = TestSupport.reset();
        TestSupport.login(TestSupport.ZHANGSAN);
        // The area is stored before MainActivity is built, so the home screen's first load already
        // uses it.
        StoreUtils.setAreaInfo(new Gson().fromJson("{\"id\":\"229900\",\"title\":\"省本级\"}", AreaBean.AreaInfo.class));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both conditions are needed: the grid row shows the home data arrived, and a non-empty
        // code is needed because later pages append it to their URL.
        TestSupport.waitUntil(() -> find(main.findViewById(R.id.recyclerview1), "参保信息查询") != null
                && !StoreUtils.getCode().isEmpty());
        main.findViewById(R.id.tv_more).performClick();
        // getNextStartedActivity removes the intent from the queue, so it is read once here and
        // turned into a running MoreActivity by open.
        more = open(shadowOf(main).getNextStartedActivity(), MoreActivity.class);
    }

    private Intent click(String item) {
        find(more.findViewById(R.id.main), item).performClick();
        // peek leaves the intent queued so the line below can take it; when the item only shows
        // the chooser, nothing is queued and the helper returns null.
        TestSupport.waitUntil(() -> shadowOf(more).peekNextStartedActivity() != null
                || more.getSupportFragmentManager().findFragmentByTag("type_app") != null);
        return shadowOf(more).getNextStartedActivity();
    }

    @Test
    public void oneGridPerGroupAndItemsOpenTheirPage() {
        ViewGroup groups = more.findViewById(R.id.main);
        assertEquals(2, groups.getChildCount()); // groups d and e of the default area
        assertEquals("医保服务", ((TextView) groups.getChildAt(0).findViewById(R.id.tv_head_name)).getText().toString());
        assertEquals("便民服务", ((TextView) groups.getChildAt(1).findViewById(R.id.tv_head_name)).getText().toString());
        // A positive height shows the item was laid out in the second grid, not just bound.
        assertTrue(find(groups.getChildAt(1), "药品价格查询").getHeight() > 0);

        WebActivity web = open(click("医保关系转移"), WebActivity.class); // the page gets the home tab's access code
        // The expected URL is the server base, then the page path, then the stored access code as
        // the code query parameter.
        assertEquals(server.url() + "pages/svc/d03?code=" + StoreUtils.getCode(), TestSupport.loaded(web, "医保关系转移"));
    }

    @Test
    public void filingAsksTheInsuranceTypeAndOpensItsUrl() {
        assertEquals(null, click("异地就医备案"));
        Fragment type = more.getSupportFragmentManager().findFragmentByTag("type_app");
        // Picks the option at index 1; advance(0) then runs the work due now, so the page start is
        // queued before it is read.
        chooseType(more, 1);
        TestSupport.advance(0);
        Intent page = shadowOf(more).getNextStartedActivity();
        assertEquals(server.url() + "pages/filing/#/cxjm", page.getStringExtra("url"));
        assertEquals("城乡居民医保异地备案", page.getStringExtra("title"));
        // The chooser removes itself once a type is picked.
        assertFalse(type.isAdded());
    }

    @Test
    public void dualChannelAsksTheServerForItsPage() {
        Intent page = click("双通道服务");
        // Only the prefix is checked because the ticket comes from the server on each request.
        assertTrue(page.getStringExtra("url").startsWith(server.url() + "pages/rx?ticket="));
        assertEquals("双通道服务", page.getStringExtra("title"));
        // The getter's default is true, so this passes only if the extra was set to false.
        assertFalse(page.getBooleanExtra("needCode", true));
    }
}

/*
 * Starts WebActivity and BrowserActivity the way the menus and the about screen start them, and
 * reads back the url each one loads. WebActivity adds code=<stored access code> to the url only
 * when needCode is true. It joins the parameter with ? or with &, depending on whether the url
 * already has a query. Once the stored code's time is too old, the parameter is still added but
 * its value is empty.
 */
package com.neusoft.jilinpmi.base;

import static com.neusoft.jilinpmi.TestSupport.loaded;
import static com.neusoft.jilinpmi.TestSupport.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.mine.AboutActivity;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private String page;

    @Before
    public void setUp() {
        // Every expected url is built from the backend's base url plus this page path.
        page = TestSupport.reset().url() + "pages/svc/e01";
    }

    /** The url WebActivity loads when started as the menus start it. */
    private static String web(String url, boolean needCode) {
        // The title put in the intent must be the same title that loaded() waits for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", url).putExtra("title", "药品价格查询").putExtra("needCode", needCode);
        return loaded(open(intent, WebActivity.class), "药品价格查询");
    }

    @Test
    public void theStoredAccessCodeIsAddedOnlyWhenAskedAndStillFresh() {
        StoreUtils.setCode("AC0001");
        assertEquals(page + "?code=AC0001", web(page, true));
        // A url that already has a query gets the code joined with & instead of ?.
        assertEquals(page + "?a=1&code=AC0001", web(page + "?a=1", true));
        assertEquals(page, web(page, false));
        // Moving the stored time 20 minutes back makes the code stale, so the parameter stays but
        // its value is dropped.
        StoreUtils.setTime(System.currentTimeMillis() - 20 * 60_000); // the code is 20 minutes old
        assertEquals(page + "?code=", web(page, true));
    }

    @Test
    public void browserLoadsTheUrlAboutHandsIt() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.startActivity(page, "用户协议");
        // AboutActivity starts BrowserActivity with the url and title; the started intent is then
        // built as a real activity to see what it loads.
        BrowserActivity browser = open(shadowOf(about).getNextStartedActivity(), BrowserActivity.class);
        assertEquals(page, loaded(browser, "用户协议"));
    }
}

/*
 * Tests the launcher's SplashActivity, which waits for a connectivity broadcast, loads the area
 * list, and opens MainActivity two seconds later. When there is no network it offers settings or
 * exit, and when the load fails it offers a retry. The tests check the exact delay, a single start
 * per splash even when broadcasts repeat, no start once the splash is gone, and both dialogs.
 * press is shared with SplashActivity1Test.
 */
package com.neusoft.jilinpmi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshBackend();
        // The area list is cleared so each test can wait for it to be stored again.
        StoreUtils.setAreaList(null);
    }

    /** The launcher's splash, after the phone reported its network state. */
    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // The connectivity broadcast is what starts the load.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return splash;
    }

    /** Clicks a dialog button a person can see, checking its label. */
    static void press(Dialog dialog, int id, String label) {
        // Package-private so SplashActivity1Test can press the same dialog buttons.
        TextView button = dialog.findViewById(id);
        // The button must be visible, not merely present in the layout.
        assertTrue(button.isShown());
        assertEquals(label, button.getText().toString());
        button.performClick();
    }

    @Test
    public void networkLoadsTheAreasThenOpensMainAfterTwoSeconds() {
        SplashActivity splash = launch();
        TestSupport.waitUntil(() -> StoreUtils.getAreaList() != null);
        assertEquals("229900", StoreUtils.getAreaList().get(0).getId());
        // At 1999 ms nothing has started yet; the extra millisecond that makes 2000 starts
        // MainActivity.
        TestSupport.advance(1999);
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.advance(1);
        assertEquals(MainActivity.class.getName(), TestSupport.started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainOpensNeverOnceTheSplashIsLeftAndOnceForTwoBroadcasts() {
        // This splash is built without the launch intent.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> StoreUtils.getAreaList() != null);
        left.pause().stop().destroy(); // the person backs out within the 2 s
        TestSupport.advance(2000);
        // Destroying the splash before the delay ends means MainActivity is never started.
        assertNull(shadowOf(app).getNextStartedActivity());

        StoreUtils.setAreaList(null);
        SplashActivity splash = launch();
        TestSupport.waitUntil(() -> StoreUtils.getAreaList() != null);
        // The list is cleared again so the load triggered by the Wi-Fi broadcast can be seen.
        StoreUtils.setAreaList(null);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // the phone moves to Wi-Fi
        TestSupport.waitUntil(() -> StoreUtils.getAreaList() != null);
        TestSupport.advance(2000);
        // Two loads still lead to one MainActivity start, shown by the empty queue that follows.
        assertEquals(MainActivity.class.getName(), TestSupport.started(splash));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNetworkOffersSettingsOrExit() {
        // A null active network makes the splash show its no-network dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        press(TestSupport.dialogSaying("当前无网络！"), R.id.positive, "设置");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        // Settings is opened and the splash stays open.
        assertFalse(splash.isFinishing());

        splash = launch();
        press(TestSupport.dialogSaying("当前无网络！"), R.id.negtive, "退出应用");
        // Runs the finish that exit posts, and no areas get loaded.
        TestSupport.advance(0);
        assertTrue(splash.isFinishing());
        assertNull(StoreUtils.getAreaList());
    }

    @Test
    public void failedLoadOffersARetry() {
        // The first load fails because the server is stopped.
        server.stop();
        SplashActivity splash = launch();
        Dialog dialog = TestSupport.dialogSaying("数据初始化失败，请重新初始化或退出应用！");
        // A new backend comes up before retrying, so the second load succeeds.
        TestSupport.freshBackend();
        press(dialog, R.id.positive, "重新初始化");
        TestSupport.waitUntil(() -> StoreUtils.getAreaList() != null);
        TestSupport.advance(2000);
        assertEquals(MainActivity.class.getName(), TestSupport.started(splash));
        TestSupport.advance(4000);
        assertNull(shadowOf(app).getNextStartedActivity()); // once, not once per 200 message
    }
}

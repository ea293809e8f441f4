/*
 * Launches the app the way the launcher does and checks three things: the application class and
 * its static context, that the launch intent names SplashActivity, and that the splash sets one
 * content view and becomes visible.
 */
package com.neusoft.jilinpmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.neusoft.jilinpmi.activity.SplashActivity;
import com.neusoft.jilinpmi.application.SZApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherIntentOpensSplashWithItsLayout() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SZApplication);
        // The application object must be the same one that SZApplication.getContext returns, so
        // code reaching the static context gets the running app.
        assertEquals(app, SZApplication.getContext());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to SplashActivity.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        // A single child under android.R.id.content means the splash set exactly one layout.
        assertEquals(1, content.getChildCount());
        assertTrue(splash.getWindow().getDecorView().isShown());
    }
}

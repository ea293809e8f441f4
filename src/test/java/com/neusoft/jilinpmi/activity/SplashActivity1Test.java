/*
 * Tests SplashActivity1, which explains its permissions in an alert, requests them with code 909,
 * then loads the area list and opens MainActivity. answerPermissions drives the dialog and feeds
 * in granted, denied or empty results. The tests check the happy path, the exit on denial or
 * interruption, and the settings and retry choices after a failed load.
 */
package com.neusoft.jilinpmi.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.neusoft.jilinpmi.R;
import com.neusoft.jilinpmi.TestSupport;
import com.neusoft.jilinpmi.utils.StoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivity1Test {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.freshBackend();
        // Clearing the area list lets a later non-null list show that the splash loaded it.
        StoreUtils.setAreaList(null);
    }

    /** Opens the splash, accepts the explanation and answers the permission request 909 as the host would (null: the
     *  request was interrupted, with empty results). */
    private SplashActivity1 answerPermissions(Boolean grant) {
        // Each call builds a new splash with an explicit intent.
        SplashActivity1 splash = Robolectric.buildActivity(SplashActivity1.class,
                new Intent(app, SplashActivity1.class)).setup().get();
        AlertDialog explain = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(explain).getMessage().toString().startsWith("为使用此应用，您需要赋予以下权限 ，允许程序读取外部存储"));
        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the request that the positive button posts.
        TestSupport.advance(0);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(909, request.requestCode);
        // null stands for an interrupted request: no permissions and no results.
        String[] asked = grant == null ? new String[0] : request.requestedPermissions;
        int[] results = new int[asked.length];
        // Every result is granted only when grant is TRUE. false and null both give denials, and
        // for null the arrays are empty.
        Arrays.fill(results, Boolean.TRUE.equals(grant) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (Boolean.TRUE.equals(grant)) {
            // Granting in the shadow app makes later permission checks agree with the result.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(909, asked, results);
        return splash;
    }

    @Test
    public void grantedPermissionsLoadTheAreasAndOpenMain() {
        SplashActivity1 splash = answerPermissions(true);
        // The load is started after a delay, so the clock is moved 2000 ms.
        TestSupport.advance(2000);
        TestSupport.waitUntil(() -> splash.isFinishing());
        // The first stored area id must match the one the backend serves.
        assertEquals("229900", StoreUtils.getAreaList().get(0).getId());
        assertEquals(MainActivity.class.getName(), TestSupport.started(splash));
    }

    @Test
    public void denialOrAnInterruptedRequestClosesTheSplash() {
        for (Boolean answer : new Boolean[]{false, null}) {
            SplashActivity1 splash = answerPermissions(answer);
            assertTrue(splash.isFinishing());
            // Denial broadcasts EXIT_ACTION and finishes the splash.
            assertEquals(SplashActivity1.EXIT_ACTION, shadowOf(app).getBroadcastIntents().get(0).getAction());
            // No area list is stored, so no load took place.
            assertNull(StoreUtils.getAreaList());
        }
    }

    @Test
    public void failedLoadOffersSettingsOrARetry() {
        // With the server stopped, the area load fails.
        server.stop();
        SplashActivity1 splash = answerPermissions(true);
        TestSupport.advance(2000);
        // The negative button opens system settings and leaves the splash open.
        SplashActivityTest.press(TestSupport.dialogSaying("数据初始化失败，请检查网络或重新初始化！"), R.id.negtive, "设置");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
        assertFalse(splash.isFinishing());

        // Permissions were granted above, so this instance goes straight to loading.
        SplashActivity1 again = Robolectric.buildActivity(SplashActivity1.class).setup().get(); // permissions now granted
        TestSupport.advance(2000);
        Dialog dialog = TestSupport.dialogSaying("数据初始化失败，请检查网络或重新初始化！");
        // A new backend is started before the retry, so the retry succeeds.
        TestSupport.freshBackend();
        SplashActivityTest.press(dialog, R.id.positive, "重新初始化");
        // A successful retry opens MainActivity and finishes the splash.
        TestSupport.waitUntil(again::isFinishing);
        assertEquals(MainActivity.class.getName(), TestSupport.started(again));
    }
}

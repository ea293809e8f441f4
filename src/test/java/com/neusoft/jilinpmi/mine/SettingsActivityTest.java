/*
 * Tests the settings screen: the cache size and clearing it, the update check, and logout. The
 * cache test writes a known-size file under the app's cache dir before the screen is built, so the
 * screen's first size reading includes it. The update test uses the backend's default newer
 * version first, then changes the server so the same click reports the latest version instead.
 */
package com.neusoft.jilinpmi.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = TestSupport.reset();
    }

    @Test
    public void cacheIsShownAndCleared() throws IOException {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img/a.jpg");
        // mkdirs returns true only when it created the folder, so this also checks that no img
        // folder was left from before.
        assertTrue(cached.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2560 bytes is 2.5 × 1024, which the screen shows as 2.5KB.
            out.write(new byte[2560]);
        }
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.tv_cache);
        assertEquals("2.5KB", size.getText().toString());
        assertEquals("V1.4.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.rl_clear_cache).performClick();
        assertEquals("您已成功清理2.5KB缓存！", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", size.getText().toString());
        // Clearing removes the img folder itself, not just the file inside it.
        assertFalse(cached.getParentFile().exists());
    }

    @Test
    public void updateCheckOffersTheNewerVersionOrSaysLatest() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.rl_update).performClick();
        // With its default setup the backend offers a newer version, so the update dialog appears.
        Dialog update = TestSupport.updateDialog();
        assertEquals("发现新版本V1.5.0",
                ((TextView) update.findViewById(R.id.tv_update_title)).getText().toString());
        update.findViewById(R.id.btn_update_cancel).performClick();
        assertFalse(update.isShowing());

        // After this call the server offers nothing newer than the installed version.
        server.offerVersion("1.4.0", "1.2.0");
        activity.findViewById(R.id.rl_update).performClick();
        TestSupport.waitUntil(() -> "您已经是最新版本了！".equals(ShadowToast.getTextOfLatestToast()));
        // Only one update dialog was ever shown, the one from the first check, so the second check
        // showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.tv_update_title) != null).count());
    }

    @Test
    public void logoutClearsTheUser() {
        TestSupport.login(TestSupport.ZHANGSAN);
        assertNotNull(StoreUtils.getUserInfo());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.btn_exit).performClick();
        assertNull(StoreUtils.getUserInfo());
        // Logout also returns RESULT_OK to the caller before the screen finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}

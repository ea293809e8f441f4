/*
 * Tests the storage permission handling of MctkActivity. When storage is not granted, creating the
 * screen requests both permissions with code 1. A result that denies either one shows a help
 * dialog, and its positive button asks again. When both are already granted, nothing is requested
 * and an all-granted result shows no dialog.
 */
package com.neusoft.jilinpmi.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Nothing in the app starts MctkActivity (only the manifest names it), so it is started by its explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class MctkActivityTest {

    /**
     * Order matters: assertArrayEquals compares the requested array with this one element by
     * element.
     */
    private static final String[] STORAGE =
            {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void asksForStorageAndExplainsADenial() {
        MctkActivity activity = Robolectric.buildActivity(MctkActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);

        // one of the two granted is not enough
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("帮助", shadowOf(help).getTitle().toString());
        assertEquals("请点击\"设置\"-\"应用权限\"-打开所需权限", shadowOf(help).getMessage().toString());
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the new request made after the button click has run before
        // it is read.
        shadowOf(activity.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A different request object shows the activity asked again, rather than the first request
        // being read twice.
        assertNotSame(asked, again);
        assertArrayEquals(STORAGE, again.requestedPermissions);
    }

    @Test
    public void grantedStorageAsksNothing() {
        // Granting before creation is what makes the screen skip its request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MctkActivity activity = Robolectric.buildActivity(MctkActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        activity.onRequestPermissionsResult(1, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

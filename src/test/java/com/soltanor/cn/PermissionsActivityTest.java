/*
 * Checks PermissionsActivity's three paths after its permission request: all granted opens
 * MainActivity and finishes; a refusal where every permission may still show a rationale asks
 * again; and a refusal where one may not shows a dialog leading to the app's settings page,
 * rechecked each time that page returns. Each case builds the activity with Robolectric and
 * answers the request by calling onRequestPermissionsResult directly.
 */
package com.soltanor.cn;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    private static final String[] PERMS = {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE};
    /**
     * -1 is PackageManager.PERMISSION_DENIED, once for each of the two permissions.
     */
    private static final int[] DENIED = {-1, -1};

    private static String opened(ShadowActivity activity) {
        // Drains the started intents and returns the first explicit one, so implicit intents such
        // as the settings screen are skipped and consumed.
        for (Intent i; (i = activity.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void grantedOpensTheGame() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // The activity requests on start with request code 321, which the results below must
        // match.
        assertEquals(321, shadow.getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        activity.onRequestPermissionsResult(321, PERMS, new int[] {0, 0});
        assertEquals(MainActivity.class.getName(), opened(shadow));
        assertTrue(activity.isFinishing());

        PermissionsActivity again = Robolectric.setupActivity(PermissionsActivity.class);
        // With permissions already granted, a new instance asks nothing and goes straight to
        // MainActivity.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), opened(shadowOf(again)));
    }

    @Test
    public void refusedAsksAgainWhileBothMayShowARationale() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        Object first = shadow.getLastRequestedPermission();
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        activity.onRequestPermissionsResult(321, PERMS, DENIED);
        // A new request object shows a second prompt was made, and no explanation dialog was
        // shown.
        assertNotSame(first, shadow.getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void refusedForGoodLeadsToSettingsAndChecksOnReturn() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // Only one permission may still show a rationale while the other was refused without one,
        // so the dialog appears instead of a new prompt.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(321, PERMS, DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(opened(shadow));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets whatever the click left on the main looper run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        // Coming back from settings with nothing granted shows the dialog again and starts
        // nothing.
        shadow.receiveResult(settings, 0, null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadow.getNextStartedActivity());

        shadowOf(activity.getApplication()).grantPermissions(PERMS);
        // Once granted, the same return is met with a toast and opens the game.
        shadow.receiveResult(settings, 0, null);
        assertEquals("Permission Get Sucess", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), opened(shadow));
        assertTrue(activity.isFinishing());
    }
}

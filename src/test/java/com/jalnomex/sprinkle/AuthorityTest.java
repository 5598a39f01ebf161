/*
 * Checks Authority, the permission gate, under Robolectric. When any of the four permissions is
 * missing, it shows a dialog whose positive button requests all four with code 321 and whose
 * negative button finishes the screen. When the permissions are granted, whether before start or
 * while the dialog is up, it opens SplashLogo. The late case is detected away from the test's own
 * calls, so those tests poll through waitForStartedActivity. Robolectric resets the dialog shadow
 * between tests, so getLatestAlertDialog only sees dialogs from the current test.
 */
package com.jalnomex.sprinkle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthorityTest {
    /**
     * Order matters, since assertArrayEquals compares element by element with what Authority
     * requests; tests also grant single entries by index, with index 2 being READ_PHONE_STATE.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
    };

    @Test
    public void missingPermissionsAreAskedForThenSplashOpens() {
        Authority authority = Robolectric.setupActivity(Authority.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您必须授权以下权限方可继续游戏", shadowOf(dialog).getTitle().toString());
        ShadowActivity shadow = shadowOf(authority);
        // Nothing may be started before the user answers the dialog.
        assertNull(shadow.peekNextStartedActivity());

        MainTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(321, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadow.getLastRequestedPermission().requestedPermissions);
        shadow.getNextStartedActivity(); // the system's permission screen

        // No permission result is delivered to the activity, so SplashLogo opens only if Authority
        // notices the grant by itself; the test therefore polls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertEquals(SplashLogo.class.getName(), waitForStartedActivity(shadow).getComponent().getClassName());
    }

    @Test
    public void quitButtonFinishes() {
        Authority authority = Robolectric.setupActivity(Authority.class);
        MainTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(authority.isFinishing());
        // lets the permission thread of this finished screen end
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void grantedPermissionsOpenSplashAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Authority authority = Robolectric.setupActivity(Authority.class);
        // Null here means this activity showed no dialog, because Robolectric resets the dialog
        // shadow between tests.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(SplashLogo.class.getName(), shadowOf(authority).getNextStartedActivity().getComponent().getClassName());
        assertTrue(authority.isFinishing());
    }

    @Test
    public void missingPhoneStateAloneIsAskedFor() {
        // Grants every permission except READ_PHONE_STATE, so one missing permission is still
        // enough to show the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[3]);
        Authority authority = Robolectric.setupActivity(Authority.class);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(authority.isFinishing());
        // Granting the last permission without tapping any button is enough for SplashLogo to
        // open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[2]);
        assertEquals(SplashLogo.class.getName(), waitForStartedActivity(shadowOf(authority)).getComponent().getClassName());
    }

    /**
     * Polls for up to waitFor's limit and then consumes the intent; it returns null when nothing
     * was started in time, because getNextStartedActivity gives null on an empty queue.
     */
    static Intent waitForStartedActivity(ShadowActivity shadow) {
        MainTest.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }
}

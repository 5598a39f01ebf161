/*
 * Follows the start-up chain as a loop. Each pass builds the activity that the current intent
 * names, prints it, and answers a dialog if one is showing. It then advances the main looper so
 * that timed steps can run, and takes the next started intent. The loop ends when a screen starts
 * nothing within the wait.
 */
package com.jalnomex.sprinkle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start on this machine: launches it as a phone's launcher would, answers the permission
 * dialog as the user and the system would, and follows each screen that the app opens.
 * Run it with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // Builds the class named by the intent and passes the intent along, so its extras
            // reach the screen; setup runs the lifecycle from create through resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("screen: " + activity.getClass().getSimpleName());
            ShadowActivity shadow = shadowOf(activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("  dialog: " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage().toString().replace("\n", "\n  "));
                // Resetting first ensures that a dialog found on the next pass belongs to that
                // screen, not this one.
                ShadowAlertDialog.reset();
                MainTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
                System.out.println("  tapped: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
                shadow.getNextStartedActivity(); // the system's permission screen: it grants them
                // Grants exactly what the activity last requested, whatever that list holds.
                shadowOf(app).grantPermissions(shadow.getLastRequestedPermission().requestedPermissions);
            }
            // Three seconds is longer than SplashLogo's two-second delay, so its timed start of
            // Main has run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // A null here, after the poll times out, ends the loop.
            intent = AuthorityTest.waitForStartedActivity(shadow);
            if (activity instanceof Main) {
                System.out.println("  licence check: " + (activity.isFinishing() ? "refused, the game finishes" : "licensed"));
            }
        }
    }
}

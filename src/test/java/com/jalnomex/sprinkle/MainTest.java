/*
 * Exercises Main under Robolectric with Umeng's level calls recorded by ShadowUMGameAgent and the
 * licence checks refusing. Each test builds a fresh Main and drives it through its string commands
 * or its public bridge methods. It then checks the window flags, started intents, dialogs, logs,
 * Umeng's preference file and the recorded level events. Many of these effects land only after
 * background work and posted messages run, so waitFor repeatedly sleeps and drains the main looper
 * before asserting.
 */
package com.jalnomex.sprinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mellevex.sprinkle.mi.R;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowUMGameAgent.class)
public class MainTest {
    /**
     * Rebuilt by startGame before every test, so no state carries over through it.
     */
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void startGame() {
        // each test stands for a new process: its own executor, not one held by an earlier game's quit-checker
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        // Setup runs onCreate through onResume; the licence refusal has already made Main finish
        // by then, as the first test shows, yet later tests still drive it.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    @Test
    public void startTakesWakeLockAndLicenceRefusalFinishes() {
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        assertTrue(main.isFinishing());
    }

    @Test
    public void keepScreenOnIsSetThenCleared() {
        // The command answers at once, but the window flag changes only after the main looper
        // runs, so the test polls both ways.
        assertEquals("ok", main.command("keepscreenon true"));
        assertTrue(waitFor(() -> keepsScreenOn()));
        main.command("keepscreenon false");
        assertTrue(waitFor(() -> !keepsScreenOn()));
    }

    @Test
    public void levelCommandsSendLevelEventsOnlyWithNumber() {
        // The list is static and survives across tests, so it is emptied first.
        ShadowUMGameAgent.levelEvents.clear();
        // "start" without a number records nothing, while "start-3" records level name "level3";
        // so four commands yield three events.
        main.command("umeng level start");
        main.command("umeng level start-3");
        main.command("umeng level finish-3");
        main.command("umeng level failed-4");
        assertEquals(Arrays.asList("start level3", "finish level3", "failed level4"), ShadowUMGameAgent.levelEvents);
    }

    @Test
    public void redeemOpensPrivacyPolicy() {
        // This command opens PrivacyPolicy; the test then builds that screen from the very intent
        // Main sent.
        main.command("start qxanRedeem");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicy.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();
        // The content frame's first child is the layout's root ScrollView, and that view's first
        // child holds the policy text.
        ScrollView layout = (ScrollView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) layout.getChildAt(0)).getText().toString().contains("Umeng"));
    }

    @Test
    public void launchUrlOpensView() {
        main.launchURL("https://example.org/game");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/game"), intent.getData());
    }

    @Test
    public void refusedLicenceCountsTriesThenShowsUnlicensedDialog() {
        // For values below 4, the count read back is one more than the value set: 0 gives 1 and 3
        // gives 4, with no dialog yet.
        main.setMask(0);
        assertEquals(1, main.getMask());
        main.setMask(3);
        assertEquals(4, main.getMask());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // At 4 the refusal takes effect: gLegacyAPK becomes 3, the two checks answer 0 and 1, and
        // the unlicensed dialog shows.
        main.setMask(4);
        assertEquals(3, Main.gLegacyAPK);
        assertEquals(0, main.hasLegacyProperties(""));
        assertEquals(1, main.hasLicense(""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
        // Main is already finishing from the refusal at setup, so the flag is cleared before each
        // button to prove that this button finishes it.
        shadowOf(main).resetIsFinishing();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());

        shadowOf(main).resetIsFinishing();
        // The same dialog is clicked again; its positive button opens the store page for the
        // package and also finishes Main.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("http://market.android.com/details?id=com.mellevex.sprinkle.mi"), market.getData());
        assertTrue(main.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void deviceInfo() {
        // Under the xhdpi qualifier the density is 320, which getDensity returns as is.
        assertEquals(DisplayMetrics.DENSITY_XHIGH, main.getDensity(""));
        assertEquals(android.os.Build.VERSION.RELEASE, main.getOsVersion());
        assertEquals(android.os.Build.MODEL, main.getModel());
    }

    @Test
    public void quitDialogQuitsOrCancels() {
        // The dialog appears only after background work, hence waitForDialog.
        main.backRequestQuit("");
        AlertDialog dialog = waitForDialog();
        assertEquals(main.getString(R.string.quit_dialog_title), shadowOf(dialog).getTitle().toString());
        shadowOf(main).resetIsFinishing();
        // Cancel leaves Main running, and the same dialog's quit button then finishes it.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void inputIsLogged() {
        // The text after "input-" is logged as is under the tag Main.
        assertEquals("ok", main.command("input-hello"));
        assertTrue(ShadowLog.getLogsForTag("Main").stream().anyMatch(log -> log.msg.equals("hello")));
    }

    @Test
    public void lifecycleReportsSessionsAndDestroyReleasesCheckers() {
        SharedPreferences umeng = main.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
        // The Umeng SDK writes its session into this preference file: a session_id appears after
        // resume, and the activity's class name appears under "activities" after pause.
        assertTrue(waitFor(() -> umeng.contains("session_id")));
        controller.pause();
        assertTrue(waitFor(() -> umeng.getString("activities", "").contains(Main.class.getName())));
        main.setMask(0);
        // Reaching isDestroyed shows that stop and destroy ran through without throwing.
        controller.stop().destroy();
        assertTrue(main.isDestroyed());
    }

    private boolean keepsScreenOn() {
        // Keep-screen-on is one bit among the window flags, so it is masked out.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static void click(AlertDialog dialog, int button) {
        // performClick runs the listener now, and idle then drains whatever the listener posted to
        // the main looper.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog waitForDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the app's background threads and tasks run, up to two seconds, until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) {
        // 100 rounds of 20 ms give the limit; each round drains the main looper so posted results
        // land. An interrupt returns false early, and the final check counts a condition that
        // became true in the last round.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}

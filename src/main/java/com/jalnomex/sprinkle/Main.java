/*
 * Native-activity host exposing plain-value public methods (command, setMask, hasLicense,
 * backRequestQuit and others) that drive analytics, screen-on state, quit prompts and license
 * checks. State is shared through static fields: gMain, gTry, gQuitFlag, gLegacyAPK and
 * gLicensedF. onCreate must run first. It starts a QuitChecker task that ticks about every 50 ms
 * on the main thread, opening the quit dialog when gQuitFlag is set and syncing
 * FLAG_KEEP_SCREEN_ON with the wanted state. setMask starts a licensing check whose callback
 * counts denials in gTry and eventually shows dialog 0.
 */
package com.jalnomex.sprinkle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.mellevex.sprinkle.mi.R;
import com.umeng.analytics.game.UMGameAgent;
import com.xiaomi.gamecenter.sdk.newlicense.License;
import com.xiaomi.gamecenter.sdk.newlicense.LicenseCallBack;

public class Main extends NativeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else because QuitChecker and the quit dialog reach the activity
        // through this static.
        gMain = this;

        /***** Quit-Dialog Check ***************************************/
        quitChecker = new QuitChecker(this);
        // The argument 1 is ignored by doInBackground.
        quitChecker.execute(1);
        wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "SprinkleMovie");


        /***** Umeng Game Analytics ***************************************/
        UMGameAgent.setDebugMode(false);
        // Must precede the onResume/onPause forwarding below, which reports sessions to the same
        // agent.
        UMGameAgent.init(this);


        /***** License MI SDK Check ***************************************/
        mLicense =
                new License(gMain, false,
                        new LicenseCallBack() {
                            @Override
                            public void onLicensed() {
                            }
                            @Override
                            public void onFinishApp(int code) {
                                // Any finish code from the license SDK closes the activity; the
                                // code value itself is ignored.
                                finish();
                            }
                        }
                );
        mLicense.checkLicense();
    }

    public void qxanRedeem() {
        Intent intent = new Intent(this ,PrivacyPolicy.class);
        startActivity(intent);
    }

    public void launchURL(String url)
    {
        // startActivity throws ActivityNotFoundException when nothing on the device handles the
        // VIEW intent for this URI.
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(myIntent);
    }

    /**
     * Returns the current licensing denial counter.
     */
    public int getMask() {
        return Main.gTry;
    }
    /**
     * Overwrites the counter, then builds a fresh checker and starts a new check each call; for
     * example, setMask(0) restarts the count from zero.
     */
    public void setMask(int i) {
        Main.gTry = i;
        initLicenseCheck();
    }
    /**
     * The argument is ignored; the result is the display's densityDpi, such as 480 on an xxhdpi
     * screen.
     */
    public int getDensity(String str) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Matches the string against fixed commands and always returns "ok", including for
     * unrecognised input.
     */
    public String command(String str) {

        Log.e("Main", "command--" + str);
        if (str.equals("keepscreenon true")) {
            forceScreenOn(true);
        } else if (str.equals("keepscreenon false")) {
            forceScreenOn(false);
        } else if(str.startsWith("umeng level start"))
        {
            Log.e("Main", "umeng level start");
            // For "umeng level start-5" the split gives ["umeng level start", "5"], so the level
            // reported is "level5".
            String parts[] = str.split("-");
            String prefix= "level";
            // Without a '-' there is only one part and nothing is reported.
            if(parts.length >= 2)
            {
                Log.e("Main", prefix + parts[1] );
                UMGameAgent.startLevel(prefix+ parts[1]);
            }
        }
        else if(str.startsWith("umeng level finish"))
        {
            Log.e("Main", "umeng level finish");
            String parts[] = str.split("-");
            String prefix= "level";
            if(parts.length >= 2)
            {
                Log.e("Main", prefix + parts[1] );
                UMGameAgent.finishLevel(prefix+parts[1]);
            }
        }
        else if(str.startsWith("umeng level failed"))
        {
            Log.e("Main", "umeng level failed");
            String parts[] = str.split("-");
            String prefix= "level";
            if(parts.length >= 2)
            {
                Log.e("Main", prefix + parts[1] );
                UMGameAgent.failLevel(prefix+parts[1]);
            }
        }
        else if(str.startsWith("input"))
        {
            Log.e("Main", "input");

            // A string with no '-' yields a single part, so parts[1] throws
            // ArrayIndexOutOfBoundsException.
            String parts[] = str.split("-");
            Log.e("Main", parts[1] );
        }
        else if(str.equals("start qxanRedeem"))
        {
            qxanRedeem();
        }

        return "ok";
    }

    /**
     * Records only the wanted state; QuitChecker applies it to the window on its next tick, within
     * about 50 ms.
     */
    public void forceScreenOn( boolean active)
    {
        if (active) {
            quitChecker.mWantedWakeLock = true;
        } else {
            quitChecker.mWantedWakeLock = false;
        }
    }

    /**
     * Returns 1 only while gLegacyAPK holds 329; it starts at 9, and the denial path sets it to 3.
     */
    public int hasLegacyProperties(String str) {
        return (Main.gLegacyAPK == 329) ? 1 : 0;
    }

    /**
     * Returns gLicensedF, which starts at 1 and is not changed in this class.
     */
    public int hasLicense(String str) {
        return Main.gLicensedF;
    }

    /**
     * Raises the flag only; the dialog appears on QuitChecker's next tick, which then clears it,
     * so one call gives one dialog.
     */
    public void backRequestQuit(String str) {
        Main.gQuitFlag = true;
    }

    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    private static final String BASE64_PUBLIC_KEY = "REPLACE_WITH_BASE64_PUBLIC_KEY";
    // Salt for the license cache obfuscator; fill in your own 20 random bytes.
    private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Denial counter: allow() resets it to 0, and dontAllow() raises it until the threshold is
     * passed.
     */
    private static int gTry = 0;
    private static boolean gQuitFlag = false;
    private static Main gMain = null;


    public static int gLegacyAPK = 9;

    public static int gLicensedF = 1;

    PowerManager.WakeLock wakeLock;
    QuitChecker quitChecker;
    private License mLicense;


    private void initLicenseCheck() {
        String android_id = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                new AESObfuscator(SALT, getPackageName(), android_id)),
                BASE64_PUBLIC_KEY);  // Your public licensing key.
        doCheck();
    }

    private void doCheck() {
        mChecker.checkAccess(mLicenseCheckerCallback);
    }

    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
        @Override
        public void allow() {

            Main.gTry = 0;


        }

        @Override
        public void dontAllow() {

            // Starting from 0 with no allow() in between, denials raise gTry to 1, 2, 3 and 4; the
            // fifth denial finds 4 > 3 and shows the dialog without incrementing.
            if( Main.gTry > 3 ) {
                Main.gLegacyAPK = 3;
                showDialog(0);
            } else {
                Main.gTry++;
            }

        }

        /**
         * Licensing errors neither change gTry nor show any dialog.
         */
        @Override
        public void applicationError(ApplicationErrorCode errorCode) {
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 is built; any other id returns null. The platform caches the dialog after the
        // first showDialog(0).
        switch (id) {
            case 0:
                Dialog dialog = new AlertDialog.Builder(Main.this)
                        .setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_body)
                        .setPositiveButton(R.string.buy_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the store page for this package, then closes the
                                        // game.
                                        Intent marketIntent = new Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("http://market.android.com/details?id="
                                                        + getPackageName()));
                                        startActivity(marketIntent);
                                        finish();
                                    }

                                })
                        .setNegativeButton(R.string.quit_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                        .create();
                // The back key cannot dismiss this dialog, so the player must choose buy or quit.
                dialog.setCancelable(false);
                return dialog;
        }
        return null;
    }

    /**
     * doInBackground only paces the ticks; all UI work happens in onProgressUpdate, which runs on
     * the main thread where window flags and dialogs must be changed.
     */
    private class QuitChecker extends AsyncTask<Object, Integer, Long> {
        Activity activity;
        public boolean mCurrentWakeLock;
        public boolean mWantedWakeLock;

        QuitChecker( Activity a )
        {
            activity = a;
            // Both start false, so nothing changes on the window until forceScreenOn(true) is
            // called.
            mCurrentWakeLock = false;
            mWantedWakeLock = false;
        }

        @Override
        protected Long doInBackground(Object... obj) {

            // cancel(true) in onDestroy interrupts the sleep; the empty catch swallows that, and
            // isCancelled() then ends the loop.
            while (!isCancelled()) {
                publishProgress(0);
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                    // ignored
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            // check if quit-dialog need to open
            if (Main.gQuitFlag) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(gMain);
                dialog.setTitle(R.string.quit_dialog_title);
                dialog.setMessage(R.string.quit_dialog_body);
                dialog.setPositiveButton(R.string.quit_button,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                gMain.finish();
                            }
                        });

                // A null listener means cancel just dismisses the dialog and the game continues.
                dialog.setNegativeButton(R.string.cancel_button, null);

                dialog.show();

                Main.gQuitFlag = false;
            }

            // check if screen-lock need to change
            if (mCurrentWakeLock != mWantedWakeLock) {
                mCurrentWakeLock = mWantedWakeLock;
                if (mCurrentWakeLock) {
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

            }

        }

        @Override
        protected void onPostExecute(Long result) {

        }

    }

    @Override
    protected void onDestroy() {
        // Stops the license SDK and the polling task before the activity itself is torn down.
        mLicense.destroy();
        quitChecker.cancel(true);
        super.onDestroy();
        mChecker.onDestroy();
    }


    /*** Umeng Interface ********************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics agent sees every foreground session start and end.
        UMGameAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UMGameAgent.onPause(this);
    }

}

/*
 * Application subclass that only logs when it is attached to its base context and when it is
 * created, then defers to the superclass for each.
 */
package com.jalnomex.sprinkle;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class MyApplication  extends Application {
    private static final String TAG = "MyApplication";
    @Override
    protected void attachBaseContext(Context base) {
        Log.d(TAG, "attachBaseContext: ");
        super.attachBaseContext(base);

    }


    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: ");
        super.onCreate();

    }
}

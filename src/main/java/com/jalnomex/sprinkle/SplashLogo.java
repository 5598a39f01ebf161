/*
 * Opens the game after a timed splash: the splash layout shows first, then a delayed task swaps
 * the image, starts Main and closes this screen.
 */
package com.jalnomex.sprinkle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.mellevex.sprinkle.mi.R;

public class SplashLogo extends Activity {
    /**
     * Delay in milliseconds before Main is started.
     */
    private static final long SPLASH_TIME = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        final ImageView imageView = findViewById(R.id.imageView);
        final Intent intent = new Intent(this, Main.class);
        // Shows the splash logo for a while, then the loading image while the game starts
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, where the no-argument Handler was created in onCreate,
                // so changing the view here is allowed.
                imageView.setImageResource(R.drawable.loading);
                startActivity(intent);
                // Takes the splash off the back stack, so Back from Main does not return to it.
                finish();
            }
        }, SPLASH_TIME);
    }
}

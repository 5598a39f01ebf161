/*
 * Checks SplashLogo's two phases. Right after setup, the view shows the splash drawable and the
 * screen is open. Once the main looper advances three seconds, past the two-second delay, the view
 * shows the loading drawable, Main has been started and the splash is finishing.
 */
package com.jalnomex.sprinkle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.mellevex.sprinkle.mi.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashLogoTest {
    @Test
    public void showsLogoThenLoadingAndOpensMain() {
        SplashLogo splash = Robolectric.setupActivity(SplashLogo.class);
        ImageView imageView = splash.findViewById(R.id.imageView);
        // getCreatedFromResId names the resource from which the drawable was loaded.
        assertEquals(R.drawable.splash, shadowOf(imageView.getDrawable()).getCreatedFromResId());
        assertFalse(splash.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(R.drawable.loading, shadowOf(imageView.getDrawable()).getCreatedFromResId());
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

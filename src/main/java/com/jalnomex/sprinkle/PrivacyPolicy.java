/*
 * Shows the privacy policy by inflating its layout; the activity holds no other logic or state.
 */
package com.jalnomex.sprinkle;

import android.app.Activity;
import android.os.Bundle;

import com.mellevex.sprinkle.mi.R;

public class PrivacyPolicy extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }
}

/*
 * Activity that shows only the activity_empty layout and has no other behaviour.
 */
package com.seltatra.gaia;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GaiaResources.layout.activity_empty);
    }
}

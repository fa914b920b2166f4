/*
 * Starts the app: Cordova's setup runs first, the task may then move to the background, and the
 * start page loads last.
 */
package com.alberia.teamtracker;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The app's start: the Cordova template activity, which loads config.xml's content into its
 * web view and the plugins that config.xml names.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable Cordova apps to be started in the background
        Bundle extras = getIntent().getExtras();
        // getExtras() is null for an intent with no extras, and a missing flag reads false, so a
        // normal launch stays in front.
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }

        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }
}

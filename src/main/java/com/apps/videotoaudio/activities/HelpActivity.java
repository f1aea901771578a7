/*
 * Displays the help layout with its toolbar set as the action bar, titled through the toolbar's
 * own text view.
 */
package com.apps.videotoaudio.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.apps.videotoaudio.R;

/**
 * Shows how to use the app; opened from Settings.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The content view must be set first, because the toolbar is looked up inside the inflated
        // help layout.
        Toolbar toolbar = findViewById(R.id.layout_toolbar);
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.screen_title_help));
    }
}

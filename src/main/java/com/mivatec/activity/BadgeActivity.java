/*
 * Host activity for a single badge: onCreate inflates the layout, makes its toolbar the action bar
 * and turns on the up arrow.
 */
package com.mivatec.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivatec.R;

/**
 * One badge, shown by its fragment beneath a toolbar; the extras GlobalGoalJson, GlobalGoalId and
 * GlobalGoalVersion name it.
 */
public class BadgeActivity extends AppCompatActivity
{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badge_activity);
        // The toolbar must be set as the action bar before getSupportActionBar can return it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

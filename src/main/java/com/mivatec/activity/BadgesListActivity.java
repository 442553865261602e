/*
 * Host activity for the badge list: onCreate inflates the layout, makes its toolbar the action bar
 * and turns on the up arrow.
 */
package com.mivatec.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivatec.R;

/**
 * The list of badges earned, shown by its fragment beneath a toolbar.
 */
public class BadgesListActivity extends AppCompatActivity
{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.badges_list_activity);
        // The toolbar must be set as the action bar before getSupportActionBar can return it.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

package com.mivatec.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivatec.R;

/**
 * The developer tools (DeveloperFragment) beneath a toolbar, opened from the settings' hidden row;
 * the fragment closes this screen when developer mode is switched off or Up is pressed.
 */
public class DeveloperActivity extends AppCompatActivity
{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

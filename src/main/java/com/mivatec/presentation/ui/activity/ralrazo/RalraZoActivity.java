/*
 * Inflates activity_ralrazo, installs its toolbar as the support action bar and turns on the Up
 * arrow. The null check on getSupportActionBar skips that step when no action bar is available.
 */
package com.mivatec.presentation.ui.activity.ralrazo;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

import com.mivatec.R;

/**
 * Activity for editing the structure of a training.
 */

public class RalraZoActivity extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralrazo);
        Toolbar toolbar = findViewById(R.id.ralrazo_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        if (null != actionbar)
        {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

/*
 * Shows a screen built from one layout resource and installs its toolbar as the action bar,
 * enabling the up arrow only when an action bar exists.
 */
package com.mivatec.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class RouteActivity
extends AppCompatActivity
{

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(2131558679);
        this.setSupportActionBar((Toolbar)this.findViewById(2131363548));
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}

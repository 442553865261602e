/*
 * Shows a screen built from one layout resource, installs its toolbar as the action bar with an up
 * arrow, and passes each activity result on to the fragment held in that layout.
 */
package com.mivatec.activity;

import editor.ToolbarActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PlanHistoryActivity
extends AppCompatActivity
implements ToolbarActivity
{
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // That fragment must already be attached under this container ID when a result arrives,
        // because the lookup result is used directly.
        getSupportFragmentManager().findFragmentById(2131361823).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131558643);
        setSupportActionBar((Toolbar)this.findViewById(2131363548));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}

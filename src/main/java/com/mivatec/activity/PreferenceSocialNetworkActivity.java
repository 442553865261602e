/*
 * Hosts a screen built from one layout resource, sets its toolbar as the action bar with an up
 * arrow, and passes activity results on to a fragment; the start and stop overrides only call the
 * superclass.
 */
package com.mivatec.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import settings.SocialSettingsListener;

public class PreferenceSocialNetworkActivity
extends AppCompatActivity
implements SocialSettingsListener
{
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results go to the fragment found under this container ID, so that fragment must already
        // be attached when a result arrives.
        this.getSupportFragmentManager().findFragmentById(2131361810).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(2131558671);
        this.setSupportActionBar((Toolbar)this.findViewById(2131363548));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

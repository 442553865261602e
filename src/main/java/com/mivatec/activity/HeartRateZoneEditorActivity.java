/*
 * Hosts the heart rate zone editor under a toolbar with an up arrow. It passes every activity
 * result on to the fragment that the layout declares, so results for that fragment's requests
 * reach it.
 */
package com.mivatec.activity;

import editor.ToolbarActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.mivatec.R;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

public class HeartRateZoneEditorActivity extends AppCompatActivity implements ToolbarActivity
{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.heartratezone_editor_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
        // The up arrow is enabled only when an action bar actually exists.
        if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
    }

    @Override
    public final void onStart() {
        super.onStart();


    }

    @Override
    public final void onStop() {
        super.onStop();

    }

    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the fragment registered under this resource id. That fragment must be
		// in the layout, or findFragmentById returns null.
		getSupportFragmentManager().findFragmentById(2131361828).onActivityResult(requestCode, resultCode, data);
    }

}

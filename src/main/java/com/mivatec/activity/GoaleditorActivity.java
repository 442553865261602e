/*
 * Hosts an editor fragment under a toolbar and forwards activity results to it, so that the
 * fragment receives results for requests it started.
 */
package com.mivatec.activity;

import editor.ToolbarActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.mivatec.R;

import androidx.appcompat.app.AppCompatActivity;

public class GoaleditorActivity extends AppCompatActivity implements ToolbarActivity
{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.goal_editor_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // There is no null check here, unlike the other screens. This relies on
        // setSupportActionBar having installed an action bar.
        getSupportActionBar().show();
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
		// findFragmentById returns null when no fragment has this id, so the layout must contain
		// the Editor_fragment fragment for this call to work.
		getSupportFragmentManager().findFragmentById(R.id.Editor_fragment).onActivityResult(requestCode, resultCode, data);
    }

}

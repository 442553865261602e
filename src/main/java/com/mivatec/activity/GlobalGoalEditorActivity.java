/*
 * Shows a goal editor screen: onCreate inflates its layout and sets the toolbar as action bar with
 * an up arrow, and showSnackbar shows the same long, recolored snackbar as the equipment editor,
 * anchored on this layout's coordinator.
 */
package com.mivatec.activity;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.mivatec.R;

import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.app.ActionBar;

public class GlobalGoalEditorActivity extends AppCompatActivity {

    /**
     * Works only after onCreate, because it looks up the coordinator view in the inflated layout.
     */
    public final void showSnackbar(int resourceId) {
        Snackbar mb = Snackbar.make(findViewById(R.id.coordinatorLayout), resourceId, Snackbar.LENGTH_LONG);

        mb.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.dmg_editor_message_bg));
        TextView ttv = mb.getView().findViewById(R.id.snackbar_text);
        ttv.setTextColor(ContextCompat.getColor(this, R.color.dmg_editor_message_text));
        mb.show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.global_goal_editor_layout);

        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar(toolbar);

        // The support action bar can be null, so the up arrow is enabled only when one exists.
        final ActionBar actionBar = getSupportActionBar();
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

}

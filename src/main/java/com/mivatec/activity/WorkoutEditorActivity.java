/*
 * Hosts the workout editor under a toolbar with up navigation and passes activity results on to
 * whatever fragment sits in the editor container. Back presses ask editorFragment to save the
 * workout rather than close the screen, and editorFragment is cleared in onStop.
 */
package com.mivatec.activity;

import editor.ToolbarActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mivatec.R;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import androidx.appcompat.app.AppCompatActivity;

public class WorkoutEditorActivity extends AppCompatActivity implements ToolbarActivity {

    public WorkoutEditortFragmentV7 editorFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_w_editor_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void onBackPressed(){
        // Back is left to the editor fragment only
        if(editorFragment != null){
            editorFragment.saveWorkout();
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results come to the activity, so they are passed to the fragment in editor_container;
        // nothing is done when the container is empty.
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.editor_container);
        if(frag != null){
            frag.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // After this, back presses do nothing until editorFragment is set again.
        editorFragment = null;
    }
}

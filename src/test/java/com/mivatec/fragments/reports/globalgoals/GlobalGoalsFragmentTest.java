/*
 * Drives the long-term goal path from the statistics screen. A finished 12000 workout for sport 0
 * is inserted, then a goal is created through GlobalGoalEditorActivity with a name, a value and
 * every sport. The goals list must then hold one entry whose progress and history reflect that
 * workout. The editor is started by hand from the intent the add button launched, while the list
 * fragment stays open across it.
 */
package com.mivatec.fragments.reports.globalgoals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.dialogs2.SportSelectDialog;
import app.goalhistory.HistoryEntry;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.GlobalGoalEditorActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlobalGoalsFragmentTest {

    @Test
    public void aLongTermGoalIsSetAndShowsItsProgressAndHistory() throws Exception {
        Fragment reports = AppHost.openDrawerScreen(R.id.nav_view_statistics);
        ContentValues workout = new ContentValues();
        workout.put("starttime", System.currentTimeMillis());
        workout.put("sport", 0);
        workout.put("status", 1);
        workout.put("deleted", 0);
        workout.put("distsegments", 12000.0);
        reports.requireContext().getContentResolver().insert(MatDbProvider.workoutUri, workout);
        GlobalGoalsFragment goals = (GlobalGoalsFragment) reports.getChildFragmentManager()
                .findFragmentById(R.id.reports_global_goals);

        goals.getView().findViewById(R.id.global_goals_add).performClick();
        Intent next = shadowOf(goals.getActivity()).getNextStartedActivity();
        GlobalGoalEditorActivity editor = Robolectric.buildActivity(GlobalGoalEditorActivity.class, next).setup().get();
        GlobalGoalEditorFragment form = (GlobalGoalEditorFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.global_goal_editor_fragment);
        form.nameEdit.setText("Weekly 50");
        form.valueEdit.setText("50");
        editor.findViewById(R.id.activity_global_goal_editor_activity_type_edit).performClick();
        // Idling lets the sport dialog fragment attach under the tag DIALOG before it is looked
        // up; the second idle lets its positive choice reach the editor.
        shadowOf(Looper.getMainLooper()).idle();
        SportSelectDialog sports = (SportSelectDialog) editor.getSupportFragmentManager().findFragmentByTag("DIALOG");
        sports.getDialog().findViewById(R.id.checkBoxes_all).performClick();
        ((AlertDialog) sports.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the button the user sees labelled "Add"
        ArrayList<View> add = new ArrayList<>();
        // findViewsWithText matches contained text without regard to case. The filter therefore
        // keeps only Buttons reading exactly Add, and exactly one must remain.
        editor.getWindow().getDecorView().findViewsWithText(add, "Add", View.FIND_VIEWS_WITH_TEXT);
        add.removeIf(view -> !(view instanceof Button) || !"Add".contentEquals(((Button) view).getText()));
        assertEquals(1, add.size());
        add.get(0).performClick();
        AppHost.waitFor(editor::isFinishing);

        AppHost.waitFor(() -> goals.adapter.getItemCount() == 1);
        // entries is read through a raw List, so its element type need not be known here.
        HistoryEntry entry = (HistoryEntry) ((List) goals.adapter.entries).get(0);
        assertEquals("Weekly 50", entry.goal.name);
        // The 12000 workout shows as progress[0], the 50 typed in the form shows as 50000 in
        // progress[2], and history slot 11 carries the same 12000.
        assertEquals(12000.0, entry.progress[0], 0.1);
        assertEquals(50000.0, entry.progress[2], 0.1);
        assertEquals(12000.0, entry.history[11], 0.1);
    }
}

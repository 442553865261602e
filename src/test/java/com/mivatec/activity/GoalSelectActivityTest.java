package com.mivatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.billing2.AppRepository;
import app.goal.GoalFragment;
import app.ui.ActivityListFragment;
import app.ui.MatDbListFragment;

import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.fragments.goals.installed.GoaleditorFragment;
import com.mivatec.fragments.goals.installed.TraningeditorFragmentV2;
import com.mivatec.presentation.ui.activity.ralrazo.RalraZoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoalSelectActivityTest {

    @Test
    public void aGoalAndAnIntervalTrainingAreCreatedAndListed() throws Exception {
        Fragment record = AppHost.openDrawerScreen(R.id.nav_view_exercise);
        GoalFragment goalTab = goalTab(record);
        // The recording service reports its idle mode, in which the goal can be chosen.
        AppRepository.getInstance(record.getContext()).setMode(1);
        shadowOf(Looper.getMainLooper()).idle();
        goalTab.onClick(goalTab.contentLayout);
        GoalSelectActivity select = Robolectric.buildActivity(GoalSelectActivity.class,
                shadowOf(record.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, select.tabLayout.getTabCount());

        select.tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        select.fab.performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(GoaleditorActivity.class.getName(), next.getComponent().getClassName());
        GoaleditorActivity goalEditor = Robolectric.buildActivity(GoaleditorActivity.class, next).setup().get();
        GoaleditorFragment goalForm = (GoaleditorFragment) goalEditor.getSupportFragmentManager()
                .findFragmentById(R.id.Editor_fragment);
        goalForm.valueSeekBar.setProgress(20);
        goalForm.saveButton.performClick();
        ActivityListFragment goals = (ActivityListFragment) select.pagerAdapter.fragments[2];
        AppHost.waitFor(() -> goals.adapter.getItemCount() == 1);

        select.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        select.fab.performClick();
        next = shadowOf(select).getNextStartedActivity();
        assertEquals(RalraZoActivity.class.getName(), next.getComponent().getClassName());
        RalraZoActivity trainingEditor = Robolectric.buildActivity(RalraZoActivity.class, next).setup().get();
        TraningeditorFragmentV2 trainingForm = (TraningeditorFragmentV2) trainingEditor.getSupportFragmentManager()
                .findFragmentById(R.id.ralrazo_fragment);
        trainingForm.titleEdit.performClick();
        ((EditText) trainingForm.dialogView.findViewById(R.id.dialogInput)).setText("Hills 5x3");
        trainingForm.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        trainingEditor.findViewById(R.id.saveButton).performClick();
        MatDbListFragment trainings = (MatDbListFragment) select.pagerAdapter.fragments[1];
        AppHost.waitFor(() -> trainings.adapter.getItemCount() == 1);
        trainings.recyclerView.measure(0, 0);
        trainings.recyclerView.layout(0, 0, 480, 800);
        trainings.adapter.cursor.moveToFirst();
        assertEquals("Hills 5x3", trainings.adapter.cursor.getString(2));
    }

    private static GoalFragment goalTab(Fragment fragment) {
        if (fragment instanceof GoalFragment) {
            return (GoalFragment) fragment;
        }
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
            GoalFragment found = goalTab(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

/*
 * Handles the positive-button click for several screens, and the constructor's kind picks one of
 * five actions. Each action casts owner to the type it needs, so a kind paired with the wrong
 * owner throws ClassCastException only when the button is tapped. Kind 0 clears a warning
 * preference, enqueues data work and dismisses the delete warning dialog. Kind 1 calls the
 * lifecycle tracker. Kind 2 stores a pace range in a training step, and kind 3 stamps and saves
 * plan progress. Any other kind stores a duration picked in the workout editor.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.core.AppLifecycleTracker;
import app.planhistory.PlanDbTask;
import app.planhistory.PlanOverviewFragment;
import app.planhistory.PlanProgress;
import app.tracking.BroadcastRelay;
import app.ui.TrainingStepEditor;
import com.mivatec.activity.MainActivity;
import com.mivatec.fragments.goals.installed.TraningeditorFragmentV2;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;
import com.mivatec.services.dataservice.DataWorker;
import app.log.CrashReporter;
import app.log.DateUtils;
import app.log.LocalDataStore;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    // Selects which action onClick performs on the owner
    public final int kind;
    public final Object owner;

    /**
     * The owner and kind are stored without any check, so a wrong pairing only shows up in
     * onClick.
     */
    public ActionClickListener(Object owner, int kind) {

        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The which argument is ignored, so only kind decides the branch.
        switch (kind){

            case 0: {

                DeleteWarningDialogFragment2 fragment = (DeleteWarningDialogFragment2) owner;

                // The listener is set in the dialog's onAttach. If it is null, the preference and
                // data-work steps are skipped, but the dialog is still dismissed.
                final DeleteWarningListener listener = fragment.listener;
                if (listener != null) {
                    // This cast sits outside the try block, so the listener must be a MainActivity
                    // and not only a DeleteWarningListener.
                    BroadcastRelay broadcastRelay = ((MainActivity) listener).speechController;
                    // The flag is written only when the relay is registered and has preferences.
                    // apply() saves in the background without reporting failure.
                    if (broadcastRelay.registered) {
                        SharedPreferences sharedPreferences = broadcastRelay.preferences;
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("SHOWENERGYMANAGERWARNING_KEY", false);
                            editor.apply();
                        }
                    }

                    // Any exception from enqueuing the work is reported and swallowed, so the
                    // dismiss below still runs.
                    try {

                        Context applicationContext = ((MainActivity) listener).getApplicationContext();
                        if (applicationContext != null) {
                            DataWorker.enqueueDataWork(
                                    applicationContext,
                                    new String[]{"err"},
                                    null);
                        }
                    }
                    catch (Exception e) {
                        CrashReporter.report(e);
                    }
                }

                fragment.dismiss();
                break;
            }

            case 1: {

                LocationPermissionInfoDialog infoDialog = (LocationPermissionInfoDialog) owner;

                Context context  = infoDialog.activity.getApplicationContext();
                // The returned instance is discarded; the call is made only for what getInstance
                // does with the application context.
                AppLifecycleTracker.getInstance(context);
                break;
            }

            case 2: {

                TrainingStepEditor trainingStepEdit = (TrainingStepEditor) owner;

                // Both bounds go through the same converter and the same isSpaceType flag, so the
                // lower and upper values come out in the same unit.
                double secsOne = trainingStepEdit.readPickers(
                                            trainingStepEdit.paceConverter,
                                            trainingStepEdit.lowerMinutesPicker,
                                            trainingStepEdit.lowerSecondsPicker,
                                            trainingStepEdit.step.isSpaceType);

                double secsTwo = trainingStepEdit.readPickers(
                                            trainingStepEdit.paceConverter,
                                            trainingStepEdit.upperMinutesPicker,
                                            trainingStepEdit.upperSecondsPicker,
                                            trainingStepEdit.step.isSpaceType);

                // The lower pickers feed minSpeed and the upper pickers feed maxSpeed, as read,
                // with nothing ordering the two.
                trainingStepEdit.step.minSpeed = secsOne;
                trainingStepEdit.step.maxSpeed = secsTwo;
                // The indication is set before updateRangeText, so the text is built from both
                // bounds and the new indication.
                trainingStepEdit.step.indication = 2;
                trainingStepEdit.updateRangeText();

                TraningeditorFragmentV2 editorFragmentV2 = trainingStepEdit.fragment;

                // With no editor fragment, only the step and its range text change.
                if (editorFragmentV2 != null) {
                    editorFragmentV2.updateGoalView();
                }

                break;
            }

            case 3: {

                PlanOverviewFragment fragment = (PlanOverviewFragment) owner;

                PlanProgress planStats = fragment.planStats;
                // Without progress data nothing is stamped or saved.
                if (planStats != null) {
                    planStats.endTime = LocalDataStore.getInstance2().now();
                    // The offset is divided by 1000 and stored in whole seconds; for example,
                    // 3600000 becomes 3600.
                    planStats.timeZoneOffset = (int) (DateUtils.getTimeZoneOffset() / 1000L);
                    // The task receives the plan's uuid and the progress as JSON, in that order,
                    // together with mode 3.
                    new PlanDbTask(fragment, 3)
                            .execute(new String[]{fragment.planUuid, planStats.toJson()});
                }

                break;
            }

            default : {

                WorkoutEditortFragmentV7 editor = (WorkoutEditortFragmentV7) owner;

                // Each picker is scaled to milliseconds. For example, 1 h 2 min 3 s gives 3600000
                // + 120000 + 3000 = 3723000.
                int sec = editor.secondPicker.getValue() * 1000;
                int min =  editor.minutePicker.getValue() * 1000 * 60;
                int hours = editor.hourPicker.getValue() * 1000 * 60 * 60;
                int milli = sec + min + hours;

                editor.durationMillis = milli;

                // A zero total shows a fixed string resource and marks the editor as having no
                // duration.
                if (milli > 0L) {
                    editor.durationText.setText(editor.formatter.formatDuration(milli));
                    editor.hasDuration = true;
                } else {
                    editor.durationText.setText(2131951969);
                    editor.hasDuration = false;
                }

                break;
            }

        }

    }
}

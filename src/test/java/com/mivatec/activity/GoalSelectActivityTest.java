/*
 * Drives the goal selection screen end to end under Robolectric, reaching it the way a user does:
 * from the exercise drawer screen through its goal tab. The screen's three tabs hold plans (0),
 * trainings (1) and goals (2). Helpers chain screen to screen: each editor or configurator is
 * built from the intent the previous screen recorded, and AppHost polls lists that fill
 * asynchronously. Trainings are checked through their cards and the JSON the provider stores.
 * Plans are checked through alarms, the reminder notification, the provider's status column and
 * the plan history screen, and the vendor card through the workout history once the data worker
 * has run.
 */
package com.mivatec.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.billing2.AppRepository;
import app.dialogs2.SelectTrainingDialog;
import app.goal.GoalFragment;
import app.log.AppUtils;
import app.planhistory.PlanOverviewFragment;
import app.planhistory.PlanProgress;
import app.ui.ActivityListFragment;
import app.ui.MatDbListFragment;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.fragments.goals.installed.GoaleditorFragment;
import com.mivatec.fragments.goals.installed.TraningeditorFragmentV2;
import com.mivatec.fragments.plans.PlanHistoryFragment;
import com.mivatec.presentation.ui.activity.ralrazo.RalraZoActivity;
import com.mivatec.services.dataservice.DataWorker;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServers;
import stubs.VendorServer;
import workout.list.WorkoutListFragment;
import workout.list.WorkoutViewHolder;

@RunWith(RobolectricTestRunner.class)
public class GoalSelectActivityTest {

    @Test
    public void aGoalAndAnIntervalTrainingAreCreatedAndListed() throws Exception {
        GoalSelectActivity select = openGoalSelection();
        // Three tabs. The casts on pagerAdapter.fragments show that index 0 is the plan overview,
        // 1 the trainings list and 2 the goals list.
        assertEquals(3, select.tabLayout.getTabCount());

        select.tabLayout.getTabAt(2).select();
        // Idling lets the tab switch be handled, so the fab's click is processed with the goals
        // tab selected.
        shadowOf(Looper.getMainLooper()).idle();
        select.fab.performClick();
        // Robolectric records a started activity's intent instead of launching it, so the test
        // builds the editor itself from that intent.
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(GoaleditorActivity.class.getName(), next.getComponent().getClassName());
        GoaleditorActivity goalEditor = Robolectric.buildActivity(GoaleditorActivity.class, next).setup().get();
        GoaleditorFragment goalForm = (GoaleditorFragment) goalEditor.getSupportFragmentManager()
                .findFragmentById(R.id.Editor_fragment);
        goalForm.valueSeekBar.setProgress(20);
        goalForm.saveButton.performClick();
        // The save completes asynchronously, so the goals list is polled until its one new row
        // appears.
        ActivityListFragment goals = (ActivityListFragment) select.pagerAdapter.fragments[2];
        AppHost.waitFor(() -> goals.adapter.getItemCount() == 1);

        // newTraining switches to the trainings tab, saves one training through the training
        // editor and returns that tab's list once it shows one row.
        MatDbListFragment trainings = newTraining(select, "Hills 5x3");
        // Its card shows its title and its one interval of 5 minutes.
        View card = firstCard(trainings);
        assertEquals("Hills 5x3", ((TextView) card.findViewById(R.id.goal_card_title)).getText().toString());
        assertEquals("05:00", ((TextView) card.findViewById(R.id.goal_card_detail)).getText().toString());
    }

    @Test
    public void aTrainingIsEditedAndDeletedFromItsCard() throws Exception {
        GoalSelectActivity select = openGoalSelection();
        MatDbListFragment trainings = newTraining(select, "Hills 5x3");

        // A long press on its card opens it in the training editor; the user renames it.
        firstCard(trainings).performLongClick();
        // The long press records the editor intent for the existing training. saveTraining reopens
        // that editor, replaces the title and saves, so the list must keep one row rather than
        // gain a second.
        saveTraining(shadowOf(select).getNextStartedActivity(), "Hills 6x3");
        // contentEquals compares the String with the TextView's CharSequence, which need not be a
        // String. The card is fetched again on each poll because the list rebinds it after the
        // save.
        AppHost.waitFor(() -> "Hills 6x3".contentEquals(
                ((TextView) firstCard(trainings).findViewById(R.id.goal_card_title)).getText()));
        assertEquals(1, trainings.adapter.getItemCount());

        // Another long press, and the editor's delete button removes it.
        firstCard(trainings).performLongClick();
        // Builds the editor from the second long press's intent and taps delete. Nothing is saved,
        // so the list must drop to zero rows.
        Robolectric.buildActivity(RalraZoActivity.class, shadowOf(select).getNextStartedActivity()).setup().get()
                .findViewById(R.id.deleteButton).performClick();
        AppHost.waitFor(() -> trainings.adapter.getItemCount() == 0);
    }

    @Test
    public void aRenamedTrainingKeepsTheAnnouncementAndTheKindOfItsStep() throws Exception {
        GoalSelectActivity select = openGoalSelection();
        MatDbListFragment trainings = newTraining(select, "Hills 5x3");
        // As a plan's training does, its step announces its kind, a free one.
        ContentResolver resolver = select.getContentResolver();
        JSONObject training;
        // Reads the stored training's xml column, whose text this test parses as JSON.
        try (Cursor c = resolver.query(MatDbProvider.goalInstalledItemUri, new String[]{"xml"}, null, null, null)) {
            c.moveToFirst();
            training = new JSONObject(c.getString(0));
        }
        // Sets both fields of the first interval to 1, the values the asserts at the end expect,
        // in the copy parsed from the database.
        training.getJSONArray("intervalarray").getJSONObject(0).put("intervalannounce", 1).put("intervalspecial", 1);
        ContentValues values = new ContentValues();
        values.put("xml", training.toString());
        // With no selection the update rewrites every row of this URI. newTraining left exactly
        // one training, so only it changes.
        resolver.update(MatDbProvider.goalInstalledItemUri, values, null, null);

        firstCard(trainings).performLongClick();
        // Renaming saves the whole training again through the editor; this is the path that must
        // carry the hand-set fields over.
        saveTraining(shadowOf(select).getNextStartedActivity(), "Hills 6x3");
        AppHost.waitFor(() -> "Hills 6x3".contentEquals(
                ((TextView) firstCard(trainings).findViewById(R.id.goal_card_title)).getText()));
        try (Cursor c = resolver.query(MatDbProvider.goalInstalledItemUri, new String[]{"xml"}, null, null, null)) {
            c.moveToFirst();
            JSONObject step = new JSONObject(c.getString(0)).getJSONArray("intervalarray").getJSONObject(0);
            // optInt yields 0 for a missing key, so a save that dropped either field fails on the
            // assert rather than throwing.
            assertEquals(1, step.optInt("intervalannounce"));
            assertEquals(1, step.optInt("intervalspecial"));
        }
    }

    /** The trainings tab's add button, then the training editor: a training of this title is saved and listed. */
    private static MatDbListFragment newTraining(GoalSelectActivity select, String title) throws InterruptedException {
        // Tab 1 is the trainings list. Its fab must start RalraZoActivity, which is asserted
        // before the editor is driven.
        select.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        select.fab.performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(RalraZoActivity.class.getName(), next.getComponent().getClassName());
        saveTraining(next, title);
        MatDbListFragment trainings = (MatDbListFragment) select.pagerAdapter.fragments[1];
        AppHost.waitFor(() -> trainings.adapter.getItemCount() == 1);
        return trainings;
    }

    /** Opens the training editor of this intent, types the title in its dialog, and saves. */
    private static void saveTraining(Intent editor, String title) {
        RalraZoActivity trainingEditor = Robolectric.buildActivity(RalraZoActivity.class, editor).setup().get();
        TraningeditorFragmentV2 trainingForm = (TraningeditorFragmentV2) trainingEditor.getSupportFragmentManager()
                .findFragmentById(R.id.ralrazo_fragment);
        // Tapping the title opens the form's text dialog; dialogView and dialog are the fields the
        // form keeps for it.
        trainingForm.titleEdit.performClick();
        ((EditText) trainingForm.dialogView.findViewById(R.id.dialogInput)).setText(title);
        trainingForm.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the positive button's result is handled before the editor's save button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        trainingEditor.findViewById(R.id.saveButton).performClick();
    }

    /**
     * Lays the RecyclerView out by hand at 480 by 800 pixels. Without a layout pass it has no
     * child views, and getChildAt(0) would return null. Returns the card view inside the first
     * row.
     */
    private static View firstCard(MatDbListFragment trainings) {
        trainings.recyclerView.measure(0, 0);
        trainings.recyclerView.layout(0, 0, 480, 800);
        return trainings.recyclerView.getChildAt(0).findViewById(R.id.goal_card);
    }

    @Test
    public void aPlanOfferedIsStartedAndRemindsOfItsFirstTraining() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startOfferedPlan();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The plan schedules its reminder asynchronously; peekNextScheduledAlarm stays null until
        // it has.
        AppHost.waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // Robolectric never fires alarms, so the test takes the intent saved in the alarm's
        // PendingIntent and broadcasts it itself. Idling then runs the receiver, which posts the
        // notification read below.
        Intent reminder = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(reminder);
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is built from the app's own string resources, so it holds in any
        // locale. The trailing 1 refers to the first of the offer's two trainings.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(191205);
        assertEquals(app.getString(R.string.msg_plannedtrainings) + ": " + app.getString(R.string.Workout) + " 1",
                shadowOf(shown).getContentText().toString());
    }

    @Test
    public void aStartedPlanIsCancelledFromThePlanMenu() throws Exception {
        GoalSelectActivity select = startOfferedPlan();
        ShadowAlarmManager alarms = shadowOf(select.getSystemService(AlarmManager.class));
        AppHost.waitFor(() -> alarms.peekNextScheduledAlarm() != null);

        // The plan menu's delete asks for confirmation. Confirming must both cancel the scheduled
        // reminder and update the plan row.
        shadowOf(select).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> alarms.peekNextScheduledAlarm() == null);
        try (Cursor plan = select.getContentResolver().query(MatDbProvider.plansUri, new String[]{"status"}, null, null, null)) {
            plan.moveToFirst();
            // Status 3 is the stopped status, as endedPlan's comment defines it.
            assertEquals(3, plan.getInt(0));
        }
    }

    @Test
    public void openingThePlansFetchesTheVendorsAnnouncementCardIntoTheHistory() throws Exception {
        ((VendorServer) StubServers.host("ssl.workoutapp.example")).putAdd(new JSONObject().put("uuid", "card-1")
                .put("type", 0).put("active", 1).put("language", "en").put("button_text", "Read more")
                .put("button_link", "news").put("cancelable", 1));
        // One saved workout, so the history shows two rows once the card joins it.
        AppHost.saveWorkout("Morning run", 1, 0, 1714737600000L, 5000, 0, false);
        // The plans tab starts the data worker's fetch of the vendor's cards.
        openGoalSelection();
        // Blocks until the DataWorker job that opening the plans tab scheduled has run.
        AppHost.waitForWorker(DataWorker.class);

        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        // Row 0 must be the card: its holder's action button shows the card's button_text.
        assertEquals("Read more", ((WorkoutViewHolder) list.adapter.getView(0, null, list.listView).getTag())
                .actionButton.getText().toString());
    }

    /** The plans tab's offer of a two-training plan, started from tomorrow in the plan configurator. */
    private static GoalSelectActivity startOfferedPlan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.storeInstallId("inst-24");
        ContentValues offer = new ContentValues();
        offer.put("uuid", "offer-5k");
        offer.put("type", 1);
        offer.put("active", 1);
        offer.put("language", AppUtils.getSupportedLanguage());
        offer.put("position", 0);
        offer.put("button_text", "Start the 5 km plan");
        // Two trainings of type 10 with empty interval arrays. Their count is the "2" that
        // totalView must show at the end.
        offer.put("data", "{\"days\":1,\"premium\":false,\"items\":["
                + "{\"type\":10,\"title\":\"Easy run\",\"sportnumber\":0,\"intervalarray\":[]},"
                + "{\"type\":10,\"title\":\"Long run\",\"sportnumber\":0,\"intervalarray\":[]}]}");
        // Inserted straight into the provider, so the offer is present without any fetch.
        app.getContentResolver().insert(MatDbProvider.addsUri, offer);
        // The user lets the app set exact alarms.
        shadowOf(app.getSystemService(AlarmManager.class)).setCanScheduleExactAlarms(true);

        GoalSelectActivity select = openGoalSelection();
        PlanOverviewFragment plans = (PlanOverviewFragment) select.pagerAdapter.fragments[0];
        AppHost.waitFor(() -> plans.offerAdapter.getItemCount() == 1);
        // The same manual layout, so the offer row exists as a child view.
        plans.recyclerView.measure(0, 0);
        plans.recyclerView.layout(0, 0, 480, 800);
        plans.recyclerView.getChildAt(0).findViewById(R.id.configure_plan_button).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        PlanConfiguratorActivity configurator = Robolectric.buildActivity(PlanConfiguratorActivity.class, next).setup().get();
        configurator.eventdate.performClick();
        // DAY_OF_YEAR carries over into the next month or year. For example, the last day of a
        // month becomes the 1st of the next. Both Calendar and DatePickerDialog use zero-based
        // months, so MONTH passes straight through.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first right button shows a dialog fragment under DIALOG_TAG that must be confirmed.
        // The second one shows a SelectTrainingDialog under the same tag.
        configurator.findViewById(R.id.buttonRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((DialogFragment) configurator.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG"))
                .getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        configurator.findViewById(R.id.buttonRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SelectTrainingDialog notice = (SelectTrainingDialog) configurator.getSupportFragmentManager().findFragmentByTag("DIALOG_TAG");
        // The notice's scroll button is tapped before its positive button, as a user reading to
        // the end would.
        notice.scrollButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) notice.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the notice finishes the configurator, and that is awaited before the overview
        // is checked.
        AppHost.waitFor(configurator::isFinishing);

        AppHost.waitFor(() -> "2".contentEquals(plans.totalView.getText()));
        return select;
    }

    @Test
    public void finishedPlansAreInTheHistoryAndStoppedOnesOnRequest() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // One finished plan of 12 trainings with 10 done, and one stopped plan of 8 trainings with
        // 3 done.
        resolver.insert(MatDbProvider.plansUri, endedPlan("plan-done", 2, 12, 10));
        resolver.insert(MatDbProvider.plansUri, endedPlan("plan-stopped", 3, 8, 3));

        GoalSelectActivity select = openGoalSelection();
        shadowOf(select).clickMenuItem(R.id.action_history);
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(PlanHistoryActivity.class.getName(), next.getComponent().getClassName());
        PlanHistoryActivity history = Robolectric.buildActivity(PlanHistoryActivity.class, next).setup().get();
        PlanHistoryFragment plans = (PlanHistoryFragment) history.getSupportFragmentManager()
                .findFragmentById(R.id.plan_history_fragment);
        // By default the history lists only the finished plan.
        AppHost.waitFor(() -> plans.adapter.getItemCount() == 1);
        View done = firstRow(plans);
        assertEquals("12", ((TextView) done.findViewById(R.id.total_trainings)).getText().toString());
        assertEquals("10", ((TextView) done.findViewById(R.id.done_trainings)).getText().toString());
        // 2 is lostTrainings, 12 minus 10, as endedPlan computes it.
        assertEquals("2", ((TextView) done.findViewById(R.id.lost_trainings)).getText().toString());

        shadowOf(history).clickMenuItem(R.id.menu_toggle_showstopped);
        // The toggle adds stopped plans, so both rows show.
        AppHost.waitFor(() -> plans.adapter.getItemCount() == 2);
        // Once shown, the stopped plan takes the first row.
        View stopped = firstRow(plans);
        assertEquals("8", ((TextView) stopped.findViewById(R.id.total_trainings)).getText().toString());
        assertEquals(View.VISIBLE, stopped.findViewById(R.id.crown_image).getVisibility());
    }

    /** A plan ended with this status (2 done, 3 stopped), its result as the plan overview stores it. */
    private static ContentValues endedPlan(String uuid, int status, int total, int done) {
        PlanProgress result = new PlanProgress();
        result.startTime = 1700000000000L;
        // 28L makes the product a long. 28*24*3600*1000 is 2,419,200,000 ms, above int's maximum
        // of 2,147,483,647, so int arithmetic would overflow.
        result.endTime = result.startTime + 28L * 24 * 3600 * 1000;
        result.totalTrainings = total;
        result.doneTrainings = done;
        result.lostTrainings = total - done;
        ContentValues plan = new ContentValues();
        plan.put("uuid", uuid);
        plan.put("status", status);
        plan.put("start_date", result.startTime);
        // toJson gives the result in the form stored in the plan row's result column.
        plan.put("result", result.toJson());
        return plan;
    }

    /**
     * The same manual layout pass as firstCard, returning the whole first row.
     */
    private static View firstRow(PlanHistoryFragment plans) {
        plans.recyclerView.measure(0, 0);
        plans.recyclerView.layout(0, 0, 480, 800);
        return plans.recyclerView.getChildAt(0);
    }

    private static GoalSelectActivity openGoalSelection() {
        // The goal tab may sit inside a nested child fragment of the exercise screen, hence
        // goalTab's recursive search.
        Fragment record = AppHost.openDrawerScreen(R.id.nav_view_exercise);
        GoalFragment goalTab = goalTab(record);
        // The recording service reports its idle mode, in which the goal can be chosen.
        AppRepository.getInstance(record.getContext()).setMode(1);
        // Idles so the mode change is delivered before the tap.
        shadowOf(Looper.getMainLooper()).idle();
        // Calls the click handler directly with the view a tap would pass. The resulting intent is
        // recorded on the exercise screen's activity.
        goalTab.onClick(goalTab.contentLayout);
        GoalSelectActivity select = Robolectric.buildActivity(GoalSelectActivity.class,
                shadowOf(record.getActivity()).getNextStartedActivity()).setup().get();
        // Idles so the tabs' first loads start before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return select;
    }

    /**
     * Depth-first search through the fragment and its child fragment managers, in their list
     * order. Returns the first GoalFragment found, or null if there is none.
     */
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

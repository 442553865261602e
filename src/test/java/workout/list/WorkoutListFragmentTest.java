/*
 * Exercises the workout history screen through its real views: GPX import, year headers and the
 * announcement card, reloading after a return, title search with suggestions, month and week
 * grouping, and manual entry. Data is put in the content provider first, and then the list is
 * opened from the drawer. Each check waits until list.loading is false and the adapter holds the
 * expected count, because loading runs off the test thread. Rows are read by building a fresh row
 * view and taking its WorkoutViewHolder tag.
 */
package workout.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.DialogFragment;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.FolderDocumentsProvider;
import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.activity.WorkoutDetailsV2Activity;
import com.mivatec.activity.WorkoutEditorActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorkoutListFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void gpxImportFromTheMenuTurnsTheFileIntoAWorkout() throws Exception {
        // Twenty points step north by i * 9 in the fifth decimal; the last point is 48.00171. Each
        // 0.00009-degree step is about 10 m at roughly 111 km per degree, so the 19 steps make
        // about 190 m, the distance checked at the end.
        File gpx = temp.newFile("lunch.gpx");
        StringBuilder track = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<trk><name>Lunch run</name><trkseg>\n");
        for (int i = 0; i < 20; i++) {
            track.append(String.format("<trkpt lat=\"48.%05d\" lon=\"11.00000\"><ele>500</ele>"
                    + "<time>2024-05-03T12:00:%02dZ</time></trkpt>\n", i * 9, i * 2));
        }
        Files.write(gpx.toPath(), track.append("</trkseg></trk></gpx>\n").toString().getBytes(StandardCharsets.UTF_8));
        FolderDocumentsProvider.serve(temp.getRoot());

        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        Activity main = list.getActivity();
        // The menu item starts a document picker for a result. The test answers it with the file's
        // document URI, as a user's pick would.
        shadowOf(main).clickMenuItem(R.id.menuitem_gpx_import);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(FolderDocumentsProvider.documentUri(gpx)));

        // The import finishes on its own, so the test polls the workout count instead of checking
        // at once.
        AppHost.waitFor(() -> workoutCount() == 1);
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri,
                new String[]{"title", "totdist"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Lunch run", c.getString(0));
            // The expected value is the roughly 190 m traced above, with 2 m of tolerance for the
            // distance formula.
            assertEquals(190, c.getDouble(1), 2);
        }
    }

    @Test
    public void historyListsTheYearsWorkoutsBehindTheAnnouncementCardWhichCanBeCancelled() throws Exception {
        // The distances 20000, 5000 and 8000 add up to the 33.00 km shown in the year header. All
        // three workouts fall in one year, so only the newest row carries a header.
        long ride = AppHost.saveWorkout("Evening ride", 2, 0, noon(2024, Calendar.MAY, 20), 20000, 0, false);
        AppHost.saveWorkout("Morning run", 1, 0, noon(2024, Calendar.MAY, 3), 5000, 0, false);
        AppHost.saveWorkout("Winter run", 1, 0, noon(2024, Calendar.JANUARY, 10), 8000, 0, false);
        long card = saveAnnouncement();
        // Four rows: the announcement card at position 0, then the three workouts, newest first.
        WorkoutListFragment list = openHistory(4);

        WorkoutViewHolder cardRow = row(list, 0);
        assertEquals(View.VISIBLE, cardRow.contentLayout.getVisibility());
        assertEquals("Read more", cardRow.actionButton.getText().toString());
        WorkoutViewHolder first = row(list, 1);
        assertEquals("Evening ride", first.nameText.getText().toString());
        assertEquals(View.VISIBLE, first.detailsGroup.getVisibility());
        // In a header row, the speed, height and ascent views show the year, the number of
        // workouts in it and their total distance.
        assertEquals("2024", first.speedText.getText().toString());
        assertEquals("3", first.heightText.getText().toString());
        assertEquals("33.00 km", first.ascentText.getText().toString());
        assertEquals(View.GONE, row(list, 2).detailsGroup.getVisibility());
        assertEquals(View.GONE, row(list, 3).detailsGroup.getVisibility());

        // Tapping the card starts nothing. Tapping a workout opens its details, with its id under
        // "workoutid".
        tap(list, 0);
        assertNull(shadowOf(list.getActivity()).getNextStartedActivity());
        tap(list, 1);
        Intent details = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(WorkoutDetailsV2Activity.class.getName(), details.getComponent().getClassName());
        assertEquals(ride, details.getLongExtra("workoutid", -1));

        // Cancelling reloads the list. The card keeps position 0 but shows no content, details or
        // date, and its provider row gets canceled = 1.
        cardRow.cancelButton.performClick();
        AppHost.waitFor(() -> !list.loading && row(list, 0).contentLayout.getVisibility() == View.GONE);
        WorkoutViewHolder cancelled = row(list, 0);
        assertEquals(View.GONE, cancelled.detailsGroup.getVisibility());
        assertEquals(View.GONE, cancelled.dateGroup.getVisibility());
        try (Cursor c = app.getContentResolver().query(MatDbProvider.addsUri,
                new String[]{"canceled"}, "_id=" + card, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
    }

    @Test
    public void theListWithAnAnnouncementShowsAgainWhenTheUserComesBackFromAWorkout() throws Exception {
        AppHost.saveWorkout("Morning run", 1, 0, noon(2024, Calendar.MAY, 3), 5000, 0, false);
        saveAnnouncement();
        // A controller of its own lets the test drive pause, stop, restart and resume below;
        // openDrawerScreen is given its activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(main.get(), R.id.nav_view_all_workouts);
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        tap(list, 1);
        assertEquals(WorkoutDetailsV2Activity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());

        // This lifecycle round simulates coming back from the details screen. The list must load
        // again with the card still first.
        main.pause().stop().restart().resume();
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        assertEquals("Read more", row(list, 0).actionButton.getText().toString());
        assertEquals("Morning run", row(list, 1).nameText.getText().toString());
    }

    @Test
    public void titleSearchKeepsTheWorkoutsWhoseTitleHoldsTheTypedText() throws Exception {
        AppHost.saveWorkout("Morning run", 1, 0, noon(2024, Calendar.MAY, 3), 5000, 0, false);
        AppHost.saveWorkout("Bob's morning run", 1, 0, noon(2024, Calendar.MAY, 4), 5000, 0, false);
        AppHost.saveWorkout("Evening ride", 2, 0, noon(2024, Calendar.MAY, 20), 20000, 0, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(main.get(), R.id.nav_view_all_workouts);
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 3);

        MenuItem search = list.optionsMenu.findItem(R.id.menuitem_search);
        // Waiting after the expand lets any reload it starts finish before the query is typed.
        search.expandActionView();
        AppHost.waitFor(() -> !list.loading);
        SearchView searchView = (SearchView) search.getActionView();
        // The lower-case "morning run" keeps both "Morning run" and "Bob's morning run", so the
        // match ignores case and may sit anywhere in the title. false sets the text without
        // submitting it, and the later workout is listed first.
        searchView.setQuery("morning run", false);
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        assertEquals("Bob's morning run", row(list, 0).nameText.getText().toString());
        assertEquals("Morning run", row(list, 1).nameText.getText().toString());

        CursorAdapter suggestions = searchView.getSuggestionsAdapter();
        // The suggestions adapter is queried directly on the test thread; "ride" matches one
        // title.
        suggestions.changeCursor(suggestions.runQueryOnBackgroundThread("ride"));
        assertEquals(1, suggestions.getCount());
        // Calling the item listener of the search view's text field for position 0 simulates
        // picking that suggestion. This fills in the query and narrows the list to the ride.
        WorkoutListFragment.findAutoCompleteTextView(searchView).getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Evening ride", searchView.getQuery().toString());
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 1);
        assertEquals("Evening ride", row(list, 0).nameText.getText().toString());

        // the ride's details, then back to the list: the search still filters it
        tap(list, 0);
        assertEquals(WorkoutDetailsV2Activity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().restart().resume();
        AppHost.waitFor(() -> !list.loading);
        searchView.setQuery("morning run", false);
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 2);
        assertEquals("Bob's morning run", row(list, 0).nameText.getText().toString());
    }

    @Test
    public void periodMenuGroupsTheListByMonthOrByWeek() throws Exception {
        AppHost.saveWorkout("Tuesday run", 1, 0, noon(2024, Calendar.MAY, 21), 5000, 0, false);
        AppHost.saveWorkout("Thursday run", 1, 0, noon(2024, Calendar.MAY, 16), 5000, 0, false);
        AppHost.saveWorkout("Tuesday run", 1, 0, noon(2024, Calendar.MAY, 14), 5000, 0, false);
        AppHost.saveWorkout("Winter run", 1, 0, noon(2024, Calendar.JANUARY, 10), 5000, 0, false);
        WorkoutListFragment list = openHistory(4);

        // By month, the three May runs share one header with count 3 and the January run has its
        // own, giving "3 - - 1".
        shadowOf(list.getActivity()).clickMenuItem(R.id.menuitem_period_month);
        AppHost.waitFor(() -> !list.loading);
        assertEquals("3 - - 1", headers(list));

        // By week, the newest run stands alone, the Tuesday and Thursday runs a week earlier share
        // a header, and the January run is apart, giving "1 2 - 1". The grouping is the same
        // whether weeks start on Sunday or Monday.
        shadowOf(list.getActivity()).clickMenuItem(R.id.menuitem_period_week);
        AppHost.waitFor(() -> !list.loading);
        assertEquals("1 2 - 1", headers(list));
    }

    @Test
    public void manualEntryFromTheAddButtonSavesTheTypedWorkout() throws Exception {
        WorkoutListFragment list = openHistory(0);
        list.getView().findViewById(R.id.fab).performClick();
        // The editor is built from the intent the add button started, so it receives whatever
        // extras the list put in.
        WorkoutEditorActivity editor = Robolectric.buildActivity(WorkoutEditorActivity.class,
                shadowOf(list.getActivity()).getNextStartedActivity()).setup().get();

        editor.findViewById(R.id.workout_editor_row_title).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_workout_text_input)).setText("Pool swim");
        confirm();
        editor.findViewById(R.id.workout_editor_row_sport).performClick();
        // The sport picker is a dialog fragment tagged "DIALOG" that appears only after its
        // transaction runs, hence the wait. The clicked view's Integer tag is the sport value
        // expected in the row.
        AppHost.waitFor(() -> editor.getSupportFragmentManager().findFragmentByTag("DIALOG") != null);
        View sport = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DIALOG")).getDialog().findViewById(1234);
        sport.performClick();
        editor.findViewById(R.id.workout_editor_row_starttime).performClick();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.date_picker) != null);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(2024, Calendar.MAY, 3);
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_picker)).setHour(12);
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_picker)).setMinute(0);
        confirm();
        editor.findViewById(R.id.workout_editor_row_duration).performClick();
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_workout_minutes)).setValue(30);
        confirm();
        editor.findViewById(R.id.workout_editor_row_distance).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_workout_distance_input)).setText("1.5");
        confirm();
        editor.findViewById(R.id.workout_editor_button_save).performClick();

        AppHost.waitFor(editor::isFinishing);
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri,
                new String[]{"title", "type", "sport", "starttime", "segmentsduration", "distsegments"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Pool swim", c.getString(0));
            assertEquals(4, c.getInt(1));
            assertEquals(((Integer) sport.getTag()).intValue(), c.getInt(2));
            // The start times are compared in whole minutes, so the seconds and milliseconds of
            // the stored value do not count.
            assertEquals(noon(2024, Calendar.MAY, 3) / 60_000, c.getLong(3) / 60_000);
            // 30 minutes from the picker is 30 × 60 × 1000 = 1,800,000 ms.
            assertEquals(1_800_000, c.getLong(4));
            // The typed 1.5 is stored as 1500, a thousand times the typed number.
            assertEquals(1500, c.getDouble(5), 0.01);
        }
    }

    /** Opens the history from the drawer and waits for its rows. */
    private static WorkoutListFragment openHistory(int rows) throws InterruptedException {
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        // rows includes the announcement card. The non-null cursor check stops a count of 0 from
        // matching before anything has loaded, since a CursorAdapter without a cursor counts 0.
        AppHost.waitFor(() -> !list.loading && list.adapter.getCursor() != null && list.adapter.getCount() == rows);
        return list;
    }

    private static WorkoutViewHolder row(WorkoutListFragment list, int position) {
        // A null convertView makes the adapter build a new row bound to the current cursor, so
        // each call sees the latest data.
        return (WorkoutViewHolder) list.adapter.getView(position, null, list.listView).getTag();
    }

    private static void tap(WorkoutListFragment list, int position) {
        // Clicks through the ListView, so its item click listener gets the same position and id
        // that a real tap would give.
        list.listView.performItemClick(list.adapter.getView(position, null, list.listView), position, list.adapter.getItemId(position));
    }

    /** Each row's period header: its count, or "-" where the row has none. */
    private static String headers(WorkoutListFragment list) {
        StringBuilder headers = new StringBuilder();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            WorkoutViewHolder row = row(list, i);
            // A row shows a header only when its details group is visible, and the header's count
            // is then in heightText.
            headers.append(i > 0 ? " " : "").append(row.detailsGroup.getVisibility() == View.VISIBLE ? row.heightText.getText() : "-");
        }
        return headers.toString();
    }

    private static void confirm() throws InterruptedException {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Runs pending main-thread work first, so the dialog is fully set up before its positive
        // button is clicked. The wait then ensures the dialog has closed before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(() -> !dialog.isShowing());
    }

    private static long noon(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes every field, milliseconds included, so the result is exactly noon local
        // time. month is zero-based, as the Calendar constants are.
        cal.clear();
        cal.set(year, month, day, 12, 0, 0);
        return cal.getTimeInMillis();
    }

    private long saveAnnouncement() {
        ContentValues values = new ContentValues();
        values.put("type", 0);
        values.put("active", 1);
        values.put("language", "en");
        values.put("button_text", "Read more");
        values.put("button_link", "news");
        values.put("cancelable", 1);
        values.put("canceled", 0);
        // Inserts an active, cancelable, not yet canceled English announcement whose "Read more"
        // button is the text the card rows are checked for, and returns its row id.
        return ContentUris.parseId(app.getContentResolver().insert(MatDbProvider.addsUri, values));
    }

    private int workoutCount() {
        try (Cursor c = app.getContentResolver().query(MatDbProvider.workoutUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}

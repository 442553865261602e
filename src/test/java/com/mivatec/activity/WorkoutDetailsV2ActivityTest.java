/*
 * Checks the workout details screens as opened from the workout history. Covered are the GPS,
 * indoor and manual variants with their pages and values, the map overview with its details panel,
 * the equipment dialog across a recreate, the edit, delete and crop menu actions, and the split
 * list's settings. Each test saves its workouts through AppHost. startFromHistory then taps the
 * history's single row, asserts which details class the tap starts and builds it, keeping its
 * controller in the opened field so the test can recreate or destroy that same screen.
 * openFromHistory adds a wait until the values have loaded. The helpers at the end read text, list
 * rows and provider row counts.
 */
package com.mivatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.fragments.crop.CropFragment;
import com.mivatec.fragments.overview.OverviewOSMLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.laptime.LaptimeListFragment;
import app.ui.workout.OverviewFragment;
import app.ui.workout.OverviewFragment2;
import app.workout.TrackPoint;
import ui.splits.SplitListFragment;
import workout.list.WorkoutListFragment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutDetailsV2ActivityTest {

    /**
     * Start time in epoch milliseconds; the crop test adds millisecond durations to it.
     */
    private static final long MAY_3_2024 = 1_714_730_400_000L;

    /** The details screen that openFromHistory opened. */
    private ActivityController<? extends WorkoutDetailsV2Activity> opened;

    @Test
    public void gpsRunWithHeartRateShowsItsValuesAndHalfKilometreLaps() throws Exception {
        // The values below follow from this workout. 2000 m shows as 2.000 and its time as
        // 00:33:20, that is 2000 s, so it runs at 1 m/s, or 3.6 km/h.
        AppHost.saveWorkout("Morning run", 1, 0, MAY_3_2024, 2000, 201, true);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsV2Activity.class);

        // Four pages here, one of them the heart-rate page tagged tag_details_hr. The indoor
        // workout below has three pages and no such fragment.
        assertEquals(4, details.pagerAdapter.getCount());
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag("tag_details_hr"));
        assertEquals("Morning run", text(details, R.id.details_title_text));
        assertEquals("2.000", text(details, R.id.details_distance_text));
        assertEquals("00:33:20", text(details, R.id.details_time_text));
        assertEquals("200", text(details, R.id.chart_altitude_value));

        LaptimeListFragment laps = (LaptimeListFragment) details.getSupportFragmentManager().findFragmentByTag("tag_details_laptime");
        // The lap list loads in the background; laps stays null until it has.
        AppHost.waitFor(() -> laps.laps != null);
        ListView lapList = laps.getView().findViewById(R.id.laplist_lv);
        // 2 km in 0.5 km laps gives four rows labelled 0.5, 1.0, 1.5 and 2.0, each at 3.6 km/h
        // with 50 m of climb. %.1f formats in the default locale.
        assertEquals(4, lapList.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View row = lapList.getAdapter().getView(i, null, lapList);
            assertEquals(String.format("%.1f", 0.5 * (i + 1)), ((TextView) row.findViewById(R.id.lap_row_label)).getText().toString());
            assertEquals("3.6 km/h", ((TextView) row.findViewById(R.id.lap_row_amount)).getText().toString());
            assertEquals("50 m", ((TextView) row.findViewById(R.id.lap_row_climb)).getText().toString());
        }
    }

    @Test
    public void indoorWorkoutShowsItsValuesWithoutHeartRateOrLaps() throws Exception {
        // 5000 shows as 5.000 km over 01:23:20, which is 5000 s.
        AppHost.saveWorkout("Gym bike", 2, 1, MAY_3_2024, 5000, 0, false);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsIndoorActivity.class);

        assertEquals(3, details.pagerAdapter.getCount());
        assertNull(details.getSupportFragmentManager().findFragmentByTag("tag_details_hr"));
        assertEquals("Gym bike", text(details, R.id.details_title_text));
        assertEquals("5.000", text(details, R.id.details_distance_text));
        assertEquals("01:23:20", text(details, R.id.details_time_text));
        LaptimeListFragment laps = (LaptimeListFragment) details.getSupportFragmentManager().findFragmentByTag("tag_details_laptime");
        AppHost.waitFor(() -> laps.laps != null);
        // The lap fragment still exists, but its list has no rows.
        assertEquals(0, ((ListView) laps.getView().findViewById(R.id.laplist_lv)).getAdapter().getCount());
    }

    @Test
    public void manualEntryShowsItsValues() throws Exception {
        // 1500 gives 1.500 km over 00:25:00, which is 1500 s.
        AppHost.saveWorkout("Swim", 5, 4, MAY_3_2024, 1500, 0, false);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsManualActivity.class);

        assertEquals(3, details.pagerAdapter.getCount());
        assertEquals("Swim", text(details, R.id.details_title_text));
        assertEquals("1.500", text(details, R.id.details_distance_text));
        assertEquals("00:25:00", text(details, R.id.details_time_text));
        // On this manual entry the chart's time value shows 1.500 as well.
        assertEquals("1.500", text(details, R.id.chart_time_value));
    }

    @Test
    public void withTheOpenStreetMapSwitchOnTheOverviewShowsTheRunOnThatMap() throws Exception {
        // A GPS workout whose route the overlay below must draw with 10 points.
        AppHost.saveGpsWorkout(3, 3, 3, 3, 3, 3, 3, 3, 3, 3);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        // Toggles the preference stored under settings_pace_speed_key. With it set, the map page
        // is the OverviewFragment2 cast below.
        settings.findPreference(settings.getString(R.string.settings_pace_speed_key)).performClick();
        // startFromHistory rather than openFromHistory, because this layout is checked through
        // wdv_workout_title, not details_title_text.
        WorkoutDetailsV2Activity details = startFromHistory(WorkoutDetailsV2Activity.class);

        OverviewFragment2 overview = (OverviewFragment2) details.getSupportFragmentManager().findFragmentByTag("tag_details_map");
        AppHost.waitFor(() -> overview.routeOverlay.routeBuilder.points.size() == 10);
        assertEquals("Morning run", text(details, R.id.wdv_workout_title));
        OverviewOSMLayout layout = overview.overviewLayout;
        // The panel is translated down by bottomScroll, leaving the map above it in view.
        assertTrue(layout.bottomScroll > 0);
        assertEquals(layout.bottomScroll, layout.detailsView.getTranslationY(), 0);
        // the map zooms to the route, which lies inside the map above the details panel; so again after the zoom button
        AppHost.waitFor(() -> layout.map.getZoomLevelDouble() > 14);
        assertRouteAbovePanel(layout);
        // Moves the map far from the route, so the zoom button must bring the route back.
        layout.map.getController().setCenter(new GeoPoint(0.0, 0.0));
        details.findViewById(R.id.wdv_zoom_button).performClick();
        // idleFor advances the looper clock two seconds, so the zoom's delayed work completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertRouteAbovePanel(layout);
    }

    @Test
    public void theEquipmentRowListsTheWorkoutsEquipmentAlsoAfterARotation() throws Exception {
        // The workout's _id is used to read its uuid, which the link row needs.
        long id = AppHost.saveWorkout("Morning run", 1, 0, MAY_3_2024, 2000, 201, true);
        ContentValues shoes = new ContentValues();
        shoes.put("uuid", "e1");
        shoes.put("name", "Trail shoes");
        shoes.put("status", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MatDbProvider.equipmentStatisticsUri, shoes);
        ContentValues link = new ContentValues();
        try (Cursor c = query(MatDbProvider.workoutUri, "uuid", "_id=" + id)) {
            c.moveToFirst();
            link.put("uuid_workout", c.getString(0));
        }
        link.put("uuid_equipment", "e1");
        // Links the workout to the equipment by their uuids.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MatDbProvider.equipmentWorkoutUri, link);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsV2Activity.class);
        OverviewFragment overview = (OverviewFragment) details.getSupportFragmentManager().findFragmentByTag("tag_details_map");
        // Waits for the overview's laps and for rows in the waypoint list.
        AppHost.waitFor(() -> overview.laps != null && overview.waypointAdapter.getCount() > 0);
        ListView rows = details.findViewById(R.id.waypoint_list);
        // Tapping the last row of waypoint_list opens the equipment dialog that equipmentListed
        // reads.
        rows.getAdapter().getView(overview.waypointAdapter.getCount() - 1, null, rows).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trail shoes", equipmentListed());

        // recreate destroys and rebuilds the activity as a rotation does; the dialog must show
        // again with the same equipment.
        opened.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Trail shoes", equipmentListed());
    }

    /** The name in the first row of the equipment dialog that shows last. */
    private static String equipmentListed() {
        // getLatestDialog is the dialog created last, so after a recreate it is the rebuilt
        // screen's dialog.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_route_list);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.TImageTextRow1_TextView_Text)).getText().toString();
    }

    /** The route's first and last points (its corners) show on the map, above the details panel's top. */
    private static void assertRouteAbovePanel(OverviewOSMLayout layout) {
        // Both views' window coordinates are needed. toPixels returns a position relative to the
        // map, so adding map[1] turns a point's y into window space before comparing it with the
        // panel's top. The x check allows the map's full width, and y is bounded only by 0 and the
        // panel.
        int[] map = new int[2], panel = new int[2];
        layout.map.getLocationInWindow(map);
        layout.detailsView.getLocationInWindow(panel);
        for (TrackPoint corner : new TrackPoint[]{AppHost.point(0), AppHost.point(9)}) {
            Point pixel = layout.map.getProjection().toPixels(new GeoPoint(corner.lat, corner.lon), null);
            assertTrue(pixel + " outside the map", pixel.x >= 0 && pixel.x <= layout.map.getWidth() && pixel.y >= 0);
            assertTrue(pixel + " below the panel", map[1] + pixel.y <= panel[1]);
        }
    }

    @Test
    public void editFromTheMenuRenamesTheWorkout() throws Exception {
        long id = AppHost.saveWorkout("Morning run", 1, 0, MAY_3_2024, 2000, 201, true);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsV2Activity.class);
        // The edit menu item records the editor's intent, from which the editor is built.
        shadowOf(details).clickMenuItem(R.id.action_edit);
        WorkoutEditorActivity editor = Robolectric.buildActivity(WorkoutEditorActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Morning run", text(editor, R.id.workout_editor_text_title));

        editor.findViewById(R.id.workout_editor_row_title).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_workout_text_input)).setText("Lunch run");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close before saving, so the new title has reached the editor.
        AppHost.waitFor(() -> !dialog.isShowing());
        editor.findViewById(R.id.workout_editor_button_save).performClick();
        // the save's result reaches the editor also when memory is collected while the save runs
        Thread.sleep(500);
        // System.gc only requests a collection; the 500 ms sleep before it lets the save get under
        // way first.
        System.gc();
        AppHost.waitFor(editor::isFinishing);
        // Reads the title back by _id straight from the provider.
        try (Cursor c = query(MatDbProvider.workoutUri, "title", "_id=" + id)) {
            assertTrue(c.moveToFirst());
            assertEquals("Lunch run", c.getString(0));
        }
    }

    @Test
    public void deleteFromTheMenuRemovesTheWorkoutWithItsTrack() throws Exception {
        AppHost.saveWorkout("Morning run", 1, 0, MAY_3_2024, 2000, 201, true);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsV2Activity.class);
        shadowOf(details).clickMenuItem(R.id.delete_workout);
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming must remove the workout row together with its waypoints and datapoints. With
        // one workout saved, all three counts drop to 0.
        AppHost.waitFor(details::isFinishing);
        assertEquals(0, count(MatDbProvider.workoutUri));
        assertEquals(0, count(MatDbProvider.waypointsUri));
        assertEquals(0, count(MatDbProvider.datapointsUri));
    }

    @Test
    public void cropFromTheMenuKeepsTheTrackUpToThePickedPoint() throws Exception {
        long id = AppHost.saveWorkout("Morning run", 1, 0, MAY_3_2024, 2000, 201, true);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsV2Activity.class);
        shadowOf(details).clickMenuItem(R.id.crop);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        CropFragment cropFragment = (CropFragment) crop.getSupportFragmentManager().findFragmentById(R.id.crop_fragment);
        // Waits for the crop screen to load the workout.
        AppHost.waitFor(() -> cropFragment.workout != null);

        // The user drags the bar to the 101st point, 1 km in.
        cropFragment.onProgressChanged(cropFragment.seekBar, 100, true);
        // At 1 m/s the 101st point lies 1000 m and 1000 s in, shown as 1.000 and 00:16:40, so the
        // points are 10 m apart.
        assertEquals("1.000", text(crop, R.id.text_current_distance));
        assertEquals("00:16:40", text(crop, R.id.text_current_time));
        crop.findViewById(R.id.button_crop).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppHost.waitFor(crop::isFinishing);
        // query splits these column names on ", ".
        try (Cursor c = query(MatDbProvider.workoutUri, "distsegments, segmentsduration, endtime, evrhr, maxhr", "_id=" + id)) {
            assertTrue(c.moveToFirst());
            // Kept: 1000 m, 1,000,000 ms, an end time of the start plus that duration, an average
            // heart rate of 150 and a maximum of 200.
            assertEquals(1000, c.getDouble(0), 0.01);
            assertEquals(1_000_000, c.getLong(1));
            assertEquals(MAY_3_2024 + 1_000_000, c.getLong(2));
            assertEquals(150, c.getDouble(3), 0.01);
            assertEquals(200, c.getInt(4));
        }
        // Points 0 to 100 remain, 101 rows in each table.
        assertEquals(101, count(MatDbProvider.waypointsUri));
        assertEquals(101, count(MatDbProvider.datapointsUri));
    }

    @Test
    public void withLapTimesOnTheLapPageListsTheSplitsByTheDistanceAndValueChosenLast() throws Exception {
        // The user turns the splits on in the settings.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) AppHost.openDrawerScreen(R.id.nav_view_hormonal);
        // Turns the splits on. The lap page then holds a SplitListFragment under the tag used for
        // the lap list.
        settings.findPreference(settings.getString(R.string.settings_laptime_key)).performClick();
        AppHost.saveWorkout("Morning run", 1, 0, MAY_3_2024, 2000, 201, true);
        WorkoutDetailsV2Activity details = openFromHistory(WorkoutDetailsV2Activity.class);
        SplitListFragment splits = splits(details);
        // 0.5 km splits by speed; the fifth is not reached.
        assertRows(splits, 5, "3.6 km/h", "50 m");

        // sortButton opens a popup whose item 1 shows pace: 1 m/s is 1000 s per km, that is 16:40
        // min/km.
        splits.sortButton.performClick();
        pick(1);
        assertRows(splits, 5, "16:40 min/km", "50 m");
        // Item 1 of the distance popup gives 1 km splits: two full rows plus the unreached one,
        // each with 100 m of climb.
        splits.distanceButton.performClick();
        pick(1);
        assertRows(splits, 3, "16:40 min/km", "100 m");

        // Opened again, the list keeps both choices.
        opened.pause().stop().destroy();
        assertRows(splits(Robolectric.buildActivity(WorkoutDetailsV2Activity.class, details.getIntent()).setup().get()),
                3, "16:40 min/km", "100 m");
    }

    /**
     * Waits until the split list has an adapter, which it gets once the splits are computed.
     */
    private static SplitListFragment splits(WorkoutDetailsV2Activity details) throws InterruptedException {
        SplitListFragment splits = (SplitListFragment) details.getSupportFragmentManager().findFragmentByTag("tag_details_laptime");
        AppHost.waitFor(() -> splits.listView.getAdapter() != null);
        return splits;
    }

    /** The list has this many splits, each full one 0.5 km or 1 km long, with this value and climb. */
    private static void assertRows(SplitListFragment splits, int count, String value, String climb) {
        ListView list = splits.listView;
        assertEquals(count, list.getAdapter().getCount());
        // The last row is the unreached split and is not checked. The full splits share 2 km over
        // count-1 rows: with 5 rows they run 0.50 to 2.00 km, and with 3 rows 1.00 and 2.00 km.
        for (int i = 0; i < count - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(String.format("%.2f km", 2.0 * (i + 1) / (count - 1)), ((TextView) row.findViewById(R.id.valueText)).getText().toString());
            assertEquals(value, ((TextView) row.findViewById(R.id.durationText)).getText().toString());
            assertEquals(climb, ((TextView) row.findViewById(R.id.firstSplitText)).getText().toString());
        }
    }

    /** Picks the item at this position of the popup menu shown. */
    private static void pick(int position) {
        // The popup's content view is its ListView. performItemClick passes view, position and id
        // as a tap does.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, items.getAdapter().getItemId(position));
    }

    /** Opens the history, taps its only workout and opens the details screen that the tap starts. */
    private WorkoutDetailsV2Activity openFromHistory(Class<? extends WorkoutDetailsV2Activity> expected) throws Exception {
        WorkoutDetailsV2Activity details = startFromHistory(expected);
        // An empty title or "---" in the chart's time value means the workout's values have not
        // loaded yet.
        AppHost.waitFor(() -> !text(details, R.id.details_title_text).isEmpty()
                && !text(details, R.id.chart_time_value).equals("---"));
        return details;
    }

    /**
     * Asserts that the tap starts the class the saved workout should open, then builds it and
     * keeps the controller in opened.
     */
    private WorkoutDetailsV2Activity startFromHistory(Class<? extends WorkoutDetailsV2Activity> expected) throws Exception {
        WorkoutListFragment list = (WorkoutListFragment) AppHost.openDrawerScreen(R.id.nav_view_all_workouts);
        AppHost.waitFor(() -> !list.loading && list.adapter.getCount() == 1);
        list.listView.performItemClick(list.adapter.getView(0, null, list.listView), 0, list.adapter.getItemId(0));
        Intent intent = shadowOf(list.getActivity()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        opened = Robolectric.buildActivity(expected, intent).setup();
        return opened.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Column names come as one ", "-separated string. The selection is raw SQL with no arguments.
     */
    private static Cursor query(android.net.Uri uri, String columns, String selection) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns.split(", "), selection, null, null);
    }

    /**
     * Counts every row of the URI; try-with-resources closes the cursor.
     */
    private static int count(android.net.Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}

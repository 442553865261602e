/*
 * Tests of the equipment editor: entering items, refusing a duplicate name, refusing to store
 * anything without an install id, and the wear notice that the app's start posts, which opens the
 * editor on the worn item. notifyWornShoes builds the state both notification tests start from.
 * enter fills in the editor and saves; pick sets a distance dialog's three digits; snackbarText
 * reads the text of any snackbar shown.
 */
package com.mivatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialogs.DistancePickerDialogFragment;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EquipmentEditorActivityTest {

    /**
     * The host's application: its content resolver and notification manager are the ones the
     * activities under test use.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void twoItemsAreStoredAndTheWornOneIsNotified() throws Exception {
        Notification worn = notifyWornShoes();
        assertTrue(shadowOf(worn).getBigText().toString().contains("Trail shoes"));
        // The worn shoes' notice is the notification with id 124411, and nothing is posted under
        // 124412.
        assertEquals(null, shadowOf(app.getSystemService(NotificationManager.class)).getNotification(124412));
    }

    @Test
    public void theWornItemOpensFromItsNoticeAndIsEdited() throws Exception {
        Notification worn = notifyWornShoes();
        // The notice opens the editor above the main screen, with the item's id.
        Intent[] opened = shadowOf(worn.contentIntent).getSavedIntents();
        EquipmentEditorActivity editor = Robolectric.buildActivity(EquipmentEditorActivity.class, opened[1]).setup().get();
        // The editor loads the item asynchronously, so the test waits until its name field shows
        // it.
        AppHost.waitFor(() -> "Trail shoes".equals(editor.nameEdit.getText().toString()));
        assertEquals("Cancel", ((TextView) editor.findViewById(R.id.cancel_save_button)).getText().toString());
        editor.nameEdit.setText("Old trail shoes");
        editor.findViewById(R.id.equipment_editor_save_btn).performClick();
        AppHost.waitFor(editor::isFinishing);
        // Sorting by name makes the order fixed, "Old trail shoes" before "Road bike", and a count
        // of 2 shows the save changed the row instead of adding one.
        try (Cursor items = app.getContentResolver().query(MatDbProvider.equipmentItemUri, new String[]{"name"}, null, null, "name")) {
            assertEquals(2, items.getCount());
            items.moveToFirst();
            assertEquals("Old trail shoes", items.getString(0));
            items.moveToNext();
            assertEquals("Road bike", items.getString(0));
        }
    }

    /** Shoes and a bike are entered, a 60 km workout wears both, and the app's start notifies of the shoes. */
    private Notification notifyWornShoes() throws Exception {
        // Saving needs a stored install id; without one nothing is stored, as the last test shows.
        AppHost.storeInstallId("inst-24");
        // The workout editor's equipment dialog opens the editor for a new item ("More").
        EquipmentEditorActivity shoes = enter("Trail shoes", 450, 500);
        AppHost.waitFor(shoes::isFinishing);
        EquipmentEditorActivity bike = enter("Road bike", 10, 800);
        AppHost.waitFor(bike::isFinishing);
        // Entering a name that already exists is refused with a snackbar and the editor stays
        // open; the zero distances play no part in that check.
        EquipmentEditorActivity again = enter("Trail shoes", 0, 0);
        AppHost.waitFor(() -> snackbarText(again) != null);
        assertEquals(app.getString(R.string.Equipment_name_already_existing), snackbarText(again));
        assertFalse(again.isFinishing());

        // The workout editor links a finished 60 km workout to both items.
        ContentValues workout = new ContentValues();
        workout.put("uuid", "inst-24_w1");
        // distsegments is in metres: 60000.0 is the 60 km workout. The 450 of the shoes plus 60
        // passes their 500, while the bike's 10 plus 60 stays under its 800, and only the shoes
        // are expected in the notice.
        workout.put("distsegments", 60000.0);
        workout.put("status", 1);
        workout.put("deleted", 0);
        app.getContentResolver().insert(MatDbProvider.workoutUri, workout);
        // One link row per item joins the workout to both stored items.
        try (Cursor items = app.getContentResolver().query(MatDbProvider.equipmentItemUri, new String[]{"uuid"}, null, null, null)) {
            assertEquals(2, items.getCount());
            while (items.moveToNext()) {
                ContentValues link = new ContentValues();
                link.put("uuid_workout", "inst-24_w1");
                link.put("uuid_equipment", items.getString(0));
                app.getContentResolver().insert(MatDbProvider.equipmentWorkoutUri, link);
            }
        }

        // Starting MainActivity is the app start that posts the wear notice.
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Notifications without a channel are skipped so getChannelId().contains cannot throw; any
        // notification on a channel whose id contains "equipment" ends the wait.
        AppHost.waitFor(() -> !shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> n.getChannelId() != null && n.getChannelId().contains("equipment")).findAny().isEmpty());
        return shadowOf(notifications).getNotification(124411);
    }

    @Test
    public void withoutAnInstallIdNothingIsStoredAndTheUserIsToldSo() throws Exception {
        // No install id is stored in this test, so saving shows please_reinstall and writes no
        // row.
        EquipmentEditorActivity editor = enter("Trail shoes", 450, 500);
        AppHost.waitFor(() -> snackbarText(editor) != null);
        assertEquals(app.getString(R.string.please_reinstall), snackbarText(editor));
        try (Cursor items = app.getContentResolver().query(MatDbProvider.equipmentItemUri, null, null, null, null)) {
            assertEquals(0, items.getCount());
        }
    }

    /**
     * enter returns without waiting, because saving ends asynchronously; callers wait for the
     * editor to finish or for a snackbar.
     */
    private static EquipmentEditorActivity enter(String name, int kilometres, int wearKilometres) {
        EquipmentEditorActivity editor = Robolectric.buildActivity(EquipmentEditorActivity.class).setup().get();
        editor.nameEdit.setText(name);
        pick(editor, R.id.equipment_editor_distance, kilometres);
        pick(editor, R.id.equipment_editor_time, wearKilometres);
        editor.findViewById(R.id.equipment_editor_save_btn).performClick();
        return editor;
    }

    private static void pick(EquipmentEditorActivity editor, int field, int kilometres) {
        editor.findViewById(field).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DistancePickerDialogFragment picker = (DistancePickerDialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag("DIALOG");
        // The value is split into decimal digits across the three pickers: 450 becomes 4, 5 and 0.
        picker.hundredsPicker.setValue(kilometres / 100);
        picker.tensPicker.setValue(kilometres / 10 % 10);
        picker.onesPicker.setValue(kilometres % 10);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String snackbarText(EquipmentEditorActivity editor) {
        // Idling first lets a snackbar posted by the save be attached before the lookup; null
        // means no snackbar is shown.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = editor.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}

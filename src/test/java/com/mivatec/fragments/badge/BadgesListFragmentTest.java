/*
 * Checks the badge flow end to end through the content provider. A goal and a finished workout
 * that exceeds it are inserted, MainActivity start-up must post the badge notification, and that
 * notification's back stack drives both screens. The BadgeActivity at the top of the stack shows
 * the goal, and the BadgesListActivity below it lists one badge whose row opens another
 * BadgeActivity. Deleting the badge there must empty the list without rebuilding it.
 */
package com.mivatec.fragments.badge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.BadgeActivity;
import com.mivatec.activity.BadgesListActivity;
import com.mivatec.activity.MainActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BadgesListFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aBadgeEarnedIsNotifiedListedAndDeleted() throws Exception {
        // The goal JSON asks for 10000 in one period for sport 0, and the workout below records
        // 12000 for sport 0 starting now, so 12000 ≥ 10000 is expected to earn the badge.
        ContentValues goal = new ContentValues();
        goal.put("position", 0);
        goal.put("json", "{\"name\":\"Weekly 10 km\",\"sports\":[0],\"period\":0,\"type\":0,\"value\":10000}");
        goal.put("version", 1L);
        goal.put("type", 0);
        goal.put("deleted", 0);
        app.getContentResolver().insert(MatDbProvider.globalGoalsItemUri, goal);
        ContentValues workout = new ContentValues();
        workout.put("starttime", System.currentTimeMillis());
        workout.put("sport", 0);
        workout.put("status", 1);
        workout.put("deleted", 0);
        workout.put("distsegments", 12000.0);
        app.getContentResolver().insert(MatDbProvider.workoutUri, workout);

        // Both rows must exist before start-up, because the notification is expected to come from
        // the activity's launch alone.
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(124453) != null);
        Notification reached = shadowOf(notifications).getNotification(124453);
        // The pending intent keeps a stack of intents: index 2 is the detail screen and index 1 is
        // the list beneath it.
        Intent[] stack = shadowOf(reached.contentIntent).getSavedIntents();
        assertEquals(BadgeActivity.class.getName(), stack[2].getComponent().getClassName());
        BadgeActivity details = Robolectric.buildActivity(BadgeActivity.class, stack[2]).setup().get();
        assertEquals("Weekly 10 km", ((BadgeFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.badge_fragment)).globalGoal.name);

        BadgesListActivity badges = Robolectric.buildActivity(BadgesListActivity.class, stack[1]).setup().get();
        BadgesListFragment list = (BadgesListFragment) badges.getSupportFragmentManager()
                .findFragmentById(R.id.badges_list_fragment);
        AppHost.waitFor(() -> list.adapter.getItemCount() == 1);
        // Without a measure and a 480 by 800 layout the RecyclerView has no child views, so
        // getChildAt(0) would return null.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 480, 800);
        list.recyclerView.getChildAt(0).findViewById(2131361980).performClick();
        Intent open = shadowOf(badges).getNextStartedActivityForResult().intent;
        BadgeActivity badge = Robolectric.buildActivity(BadgeActivity.class, open).setup().get();
        shadowOf(badge).clickMenuItem(R.id.action_delete);
        // Idling the main looper lets the delete confirmation dialog show before its positive
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitFor(badge::isFinishing);

        // The list activity built from the stack is still live, so the count reaching 0 shows that
        // it picks up the deletion by itself.
        AppHost.waitFor(() -> list.adapter.getItemCount() == 0);
    }
}

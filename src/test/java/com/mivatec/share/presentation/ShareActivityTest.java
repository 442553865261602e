/*
 * Checks the workout share image end to end. A saved workout with set track bounds is opened in
 * WorkoutDetailsV2Activity, and its share action starts ShareActivity. The test waits until the
 * view model has a pending result, the renderer has a route and the first load flag is set.
 * Pressing OK must start a chooser wrapping an ACTION_SEND of a JPEG. The decoded image is then
 * checked for size and for three sample regions: tile colour, route colour and a darker banner.
 */
package com.mivatec.share.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.WorkoutDetailsV2Activity;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics make Robolectric draw real pixels, which the checks below read from the decoded
 * JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void workoutImageIsMadeFromTheMapAndTheStatsAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long id = AppHost.saveWorkout("Morning run", 1, 0, 1714730400000L, 2000, 21, false);
        // the track's bounds, which the app keeps as it records: 2 km north from 48° N, 11° E
        ContentValues bounds = new ContentValues();
        bounds.put("minlat", 48.0);
        bounds.put("maxlat", 48.018);
        bounds.put("minlon", 11.0);
        // minlon equals maxlon, so the bounds describe a line due north along 11° E.
        bounds.put("maxlon", 11.0);
        context.getContentResolver().update(MatDbProvider.workoutUri, bounds, "_id=?", new String[]{Long.toString(id)});
        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(context, WorkoutDetailsV2Activity.class).putExtra("workoutid", id)).setup().get();
        // The share item starts ShareActivity, which is built from that started intent so it gets
        // the workout.
        shadowOf(details).clickMenuItem(R.id.action_share);
        // visible() attaches the window so the views are laid out and can render.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().visible().get();
        // the map's tiles come from the tile server's stand-in, then the route is drawn on them
        AppHost.waitFor(() -> share.viewModel.pendingResult != null && share.mapRenderer.route != null
                && share.mapRenderer.getLoadState()[0]);

        // Pressing OK must start the chooser and finish the share screen, both asserted below.
        share.findViewById(R.id.btn_ok_choose_share_target).performClick();

        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Bitmap image;
        // The EXTRA_STREAM URI is opened through the content resolver and decoded, so the checks
        // see the JPEG as a receiving app would.
        try (InputStream in = context.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            image = BitmapFactory.decodeStream(in);
        }
        assertEquals(1080, image.getWidth());
        assertEquals(1080, image.getHeight());
        // a map tile's colour at the corner, the route (north, centred) across the middle, the darker stats banner below
        assertNear(0xE8E4D8, image.getPixel(20, 20));
        boolean route = false;
        // An 80 px band from x 500 to 579 at y 400 covers the centre column with a margin either
        // side; one matching pixel is enough.
        for (int x = 500; x < 580; x++) {
            route |= isNear(context.getColor(R.color.route_end), image.getPixel(x, 400));
        }
        assertTrue("the route is drawn on the map", route);
        // A red channel below 0xE8 − 20 = 212 near the bottom left means darker than the tile
        // colour's red by more than 20.
        assertTrue(Color.red(image.getPixel(20, 1070)) < 0xE8 - 20);
        assertTrue(share.isFinishing());
    }

    private static void assertNear(int rgb, int pixel) {
        // On failure, the message gives the pixel in hex so the wrong colour shows in the report.
        assertTrue(Integer.toHexString(pixel), isNear(rgb, pixel));
    }

    private static boolean isNear(int rgb, int pixel) {
        // Red, green and blue must each differ by at most 11 and alpha is ignored, since lossy
        // JPEG compression makes exact matches unlikely.
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 12 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12;
    }
}

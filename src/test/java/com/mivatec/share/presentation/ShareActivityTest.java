/*
 * Checks the workout share flow end to end under Robolectric with native graphics, so bitmaps hold
 * real pixels. A workout with stored track bounds is saved, its details screen is opened and its
 * share menu item is tapped, and the intent that starts builds ShareActivity. The tests wait until
 * the view model has a pending result and the map renderer has a route and its first load flag
 * set. They then press OK and inspect the chooser that is started. One test decodes the sent JPEG
 * and samples its pixels; the other seeds a kept photo and recreates the activity before sending.
 */
package com.mivatec.share.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.WorkoutDetailsV2Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    @Test
    public void workoutImageIsMadeFromTheMapAndTheStatsAndSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The controller has already run setup() and visible(), so the activity is resumed and
        // laid out.
        ShareActivity share = openShare(context, trackedWorkout(context)).get();
        // the map's tiles come from the tile server's stand-in, then the route is drawn on them
        waitForTheMap(share);

        share.findViewById(R.id.btn_ok_choose_share_target).performClick();

        // The shadow records the chooser intent, and the actual SEND intent is carried inside it
        // as EXTRA_INTENT.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Bitmap image;
        // The image is read back through the content resolver from the EXTRA_STREAM URI, the way a
        // receiving app would open it.
        try (InputStream in = context.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            image = BitmapFactory.decodeStream(in);
        }
        assertEquals(1080, image.getWidth());
        assertEquals(1080, image.getHeight());
        // a map tile's colour at the corner, the route (north, centred) across the middle, the darker stats banner below
        assertNear(0xE8E4D8, image.getPixel(20, 20));
        boolean route = false;
        // The track runs north along one longitude, so it should cross the centre column (x =
        // 540). Scanning x from 500 to 579 at y = 400 allows for line width and small offsets, and
        // a single matching pixel is enough.
        for (int x = 500; x < 580; x++) {
            route |= isNear(context.getColor(R.color.route_end), image.getPixel(x, 400));
        }
        assertTrue("the route is drawn on the map", route);
        // The banner's red channel must be below 0xE8 - 20 = 212, which keeps it clearly darker
        // than the tile colour.
        assertTrue(Color.red(image.getPixel(20, 1070)) < 0xE8 - 20);
        // Sending the image finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void thePhotoKeptForTheWorkoutOutlivesARotationAndTheImageIsStillSent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long id = trackedWorkout(context);
        // a photo that the user added when sharing this workout before, kept for it
        Bitmap kept = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        kept.eraseColor(Color.BLUE);
        // The cached file is tied to this workout only by the preference below, which holds the
        // workout's id.
        try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), "share_cache_photo.png"))) {
            kept.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("SHAREPREFS_BITMAPCACHE_KEY", id).commit();
        ActivityController<ShareActivity> controller = openShare(context, id);
        // The view model loads the kept photo asynchronously, so the test waits until bitmapData
        // holds it.
        AppHost.waitFor(() -> controller.get().viewModel.bitmapData.getValue() != null);
        Bitmap photo = (Bitmap) controller.get().viewModel.bitmapData.getValue();

        // the device turns: the screen is made again, and its view model kept
        controller.recreate();
        ShareActivity turned = controller.get();
        assertFalse(photo.isRecycled());
        // The recreated activity loads its own map before OK can be pressed.
        waitForTheMap(turned);
        turned.findViewById(R.id.btn_ok_choose_share_target).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(turned).getNextStartedActivity().getAction());
    }

    /** A workout with the track's bounds, which the app keeps as it records: 2 km north from 48° N, 11° E. */
    private static long trackedWorkout(Context context) {
        long id = AppHost.saveWorkout("Morning run", 1, 0, 1714730400000L, 2000, 21, false);
        ContentValues bounds = new ContentValues();
        // The latitude span of 0.018° is about 0.018 × 111223 ≈ 2002 m. Equal minimum and maximum
        // longitudes make the bounds a north-south line with no width.
        bounds.put("minlat", 48.0);
        bounds.put("maxlat", 48.018);
        bounds.put("minlon", 11.0);
        bounds.put("maxlon", 11.0);
        context.getContentResolver().update(MatDbProvider.workoutUri, bounds, "_id=?", new String[]{Long.toString(id)});
        return id;
    }

    /** Opens the workout's details and taps share there. */
    private static ActivityController<ShareActivity> openShare(Context context, long id) {
        WorkoutDetailsV2Activity details = Robolectric.buildActivity(WorkoutDetailsV2Activity.class,
                new Intent(context, WorkoutDetailsV2Activity.class).putExtra("workoutid", id)).setup().get();
        // Clicking the share item makes the details screen start ShareActivity, and the recorded
        // intent is reused to build it.
        shadowOf(details).clickMenuItem(R.id.action_share);
        // setup() runs create, start and resume, and visible() attaches the window so the views
        // are measured and drawn.
        return Robolectric.buildActivity(ShareActivity.class, shadowOf(details).getNextStartedActivity()).setup().visible();
    }

    private static void waitForTheMap(ShareActivity share) throws InterruptedException {
        AppHost.waitFor(() -> share.viewModel.pendingResult != null && share.mapRenderer.route != null
                && share.mapRenderer.getLoadState()[0]);
    }

    private static void assertNear(int rgb, int pixel) {
        assertTrue(Integer.toHexString(pixel), isNear(rgb, pixel));
    }

    private static boolean isNear(int rgb, int pixel) {
        // Red, green and blue must each differ by at most 11, and alpha is not compared.
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 12 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12;
    }
}

/*
 * Checks that CropActivity's map follows the crop seek bar for a saved GPS workout of 21 equal
 * speeds. The kept part of the track is found by its blue_dark colour. Expected positions come
 * from AppHost.point, so a drag to the middle of the bar must shorten the kept line and move
 * marker 0 to the same point.
 */
package com.mivatec.fragments.crop;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.internal.StandInMap;
import com.google.android.gms.maps.model.LatLng;
import com.mivatec.AppHost;
import com.mivatec.R;
import com.mivatec.activity.CropActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CropFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cropMapFollowsTheSeekBar() throws Exception {
        // 21 speeds give indexes 0 to 20, and before any drag the kept line reaches index 20.
        double[] speeds = new double[21];
        Arrays.fill(speeds, 3.0);
        long id = AppHost.saveGpsWorkout(speeds);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(app, CropActivity.class).putExtra("workoutid", id)).setup().get();
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.crop_fragment);
        StandInMap map = StandInMap.of(crop.mapView);
        AppHost.waitFor(() -> map.markers.size() == 2);
        assertEquals(position(20), keptLine(map).points.get(20));

        // The user drags the seek bar to the middle.
        SeekBar seekBar = crop.seekBar;
        // Half the height keeps the touches inside the bar. The middle is the centre of the track
        // between the paddings: with a width of 480 and 16 padding on each side, 16 + 448 / 2 =
        // 240.
        float y = seekBar.getHeight() / 2f;
        float middle = seekBar.getPaddingLeft()
                + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        // The press starts at the right edge, so the drag runs from the end of the bar to its
        // middle. The test expects that as progress 10, which keeps points 0 to 10, 11 in all.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, seekBar.getWidth() - 1, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, middle, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, middle, y, 0));

        assertEquals(10, seekBar.getProgress());
        assertEquals(11, keptLine(map).points.size());
        assertEquals(position(10), keptLine(map).points.get(10));
        assertEquals(position(10), map.markers.get(0).position);
    }

    /**
     * findFirst().get() throws NoSuchElementException when no line has the kept colour, so the
     * test fails at once.
     */
    private StandInMap.Line keptLine(StandInMap map) {
        int kept = ContextCompat.getColor(app, R.color.blue_dark);
        return map.lines.stream().filter(line -> line.color == kept).findFirst().get();
    }

    private static LatLng position(int i) {
        return new LatLng(AppHost.point(i).lat, AppHost.point(i).lon);
    }
}

package healthconnect;

import android.content.Context;
import android.graphics.Bitmap;

import app.gpx.SessionRecorder;
import app.workout.ThumbnailRenderer;

/**
 * The route thumbnail that an imported workout is saved with, drawn the same way as the workout
 * editor's: a 32 dp square with a 2 dp line.
 */
public final class MapImageBuilder {

    private MapImageBuilder() {
    }

    public static Bitmap createThumbnail(Context context, SessionRecorder recorder) {
        float density = context.getResources().getDisplayMetrics().density;
        return ThumbnailRenderer.renderTrackBitmap(recorder.getStats(), recorder.segments, 32 * density, 2 * density);
    }
}

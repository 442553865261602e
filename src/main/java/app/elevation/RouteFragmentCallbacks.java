/*
 * Passes three kinds of event on to a RouteFragment. A picked-document result gets a persistable
 * URI permission and is handed to a BackgroundTask built on the fragment's view model. A new Route
 * from an observed source is stored on the fragment. The map finishing its load sets a flag on the
 * fragment. The last two both end in showRoute, so either event leads to a redraw.
 */
package app.elevation;

import app.chart.BackgroundTask;
import app.chart.Route;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.google.android.gms.maps.GoogleMap;
import com.mivatec.fragments.route.RouteFragment;

public final class RouteFragmentCallbacks implements ActivityResultCallback, Observer, GoogleMap.OnMapLoadedCallback {
    public final RouteFragment fragment;

    public RouteFragmentCallbacks(RouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object result) {
        ActivityResult activityResult = (ActivityResult) result;
        RouteFragment fragment = this.fragment;
        // Only a result code of -1 is handled; any other result returns without a message.
        if(activityResult.getResultCode() == -1) {
            // Each toast shows the same string resource plus a suffix for the failure point: (3)
            // no intent data or no activity, (2) no URI, (5) no last path segment, (1) starting
            // the task threw, (4) anything else thrown here, such as by taking the permission.
            try {
                Intent data = activityResult.getData();
                Context context = fragment.getActivity();
                if(data != null && context != null) {
                    Uri uri = data.getData();
                    if(uri != null) {
                        // Keeps only the two lowest bits of the returned intent's flags and passes
                        // them to takePersistableUriPermission.
                        int takeFlags = data.getFlags() & 3;
                        context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
                        if(uri.getLastPathSegment() != null) {
                            try {
                                new BackgroundTask(fragment.viewModel, 12).execute(new Uri[]{uri});
                            } catch(Exception exception) {
                                Toast.makeText(fragment.activity, fragment.activity.getResources().getString(2131952068) + " (1)", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(fragment.activity, fragment.activity.getResources().getString(2131952068) + " (5)", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(fragment.activity, fragment.activity.getResources().getString(2131952068) + " (2)", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(fragment.activity, fragment.activity.getResources().getString(2131952068) + " (3)", Toast.LENGTH_SHORT).show();
                }
            } catch(Exception exception2) {
                Toast.makeText(fragment.activity, fragment.activity.getResources().getString(2131952068) + " (4)", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onChanged(Object result) {
        Route routeData = (Route) result;
        RouteFragment fragment = this.fragment;
        // The route is stored before showRoute so that call draws the new value.
        fragment.routeData = routeData;
        fragment.showRoute();
    }

    @Override
    public void onMapLoaded() {
        RouteFragment fragment = this.fragment;
        // The flag is set before showRoute so that call already sees the map as loaded.
        fragment.mapReady = true;
        fragment.showRoute();
    }
}

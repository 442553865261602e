/*
 * Holds the child views of one workout list item along with per-row data that bindView writes: the
 * row id, the type, the note flag and a link suffix. It also handles clicks on the item's two
 * buttons. The action button opens a web link built from shareUrlSuffix with an ACTION_VIEW
 * intent. The cancel button starts a background task for workoutId on the AsyncTask thread pool,
 * but only if the adapter is still reachable.
 */
package workout.list;

import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.BackgroundTask;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.lang.ref.WeakReference;

@SuppressWarnings("WeakerAccess")
public final class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The adapter sets this in newView; a cleared reference turns the cancel click into a log
     * message only.
     */
    public WeakReference adapterRef;

    public TextView ascentText;

    public Button actionButton;

    public TextView descentText;

    public ViewGroup detailsGroup;

    public ViewGroup dateGroup;

    public TextView distanceText;

    public TextView durationText;

    public boolean hasNote;

    public ImageView iconView;

    public int itemType;

    public String shareUrlSuffix;

    public TextView heightText;

    public TextView nameText;

    public TextView timeText;

    public TextView speedText;

    public ImageView photoView;

    public ConstraintLayout contentLayout;

    public ImageButton cancelButton;

    public Long workoutId;

    public View rootView;

    public ImageView typeIcon;

    public WorkoutViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == 2131361931) {
            String url = "http://www.trackfit.example/info/" + shareUrlSuffix;
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            view.getContext().startActivity(intent);
        } else if (view.getId() == 2131361930) {
            // The task is given a weak reference to the adapter, so it does not keep the adapter
            // alive while it runs.
            WorkoutListAdapter adapter = (WorkoutListAdapter) adapterRef.get();
            if (adapter != null) {
                BackgroundTask task = new BackgroundTask(9);
                task.owner = new WeakReference(adapter);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Long[]{workoutId});
            }
            // The message is logged whether or not the task was started.
            Log.v("WorkoutListAdapter5", "Cancel");
        }
    }
}

/*
 * Handles taps on one row of a plan list. A tap on the workout card loads the row's payload, saves
 * the row position, clears the cache and returns to MainActivity. A tap on the stop control closes
 * the running plan's statistics and writes them through PlanDbTask. A long press opens an
 * IntervalListDialog for the row's interval JSON. The public fields are filled in from outside
 * before the handlers run: the card tap and the long press read fragment, and the stop control
 * reads workoutFragment.
 */
package app.planhistory;

import app.dialogs.IntervalListDialog;

import app.log.LocalDataStore;
import app.log.CrashReporter;
import app.log.DateUtils;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.registry.RegistryComponent;
import app.task.DataLoadTask;
import app.billing2.AppRepository;
import diagnostics.Diagnostics;
import core.AppContext;
import core.AppContext2;
import app.cache.CacheUtils;

import com.mivatec.R;
import com.mivatec.activity.MainActivity;
import com.mivatec.widget.goalview.GoalView;

import org.json.JSONException;
import org.json.JSONObject;

public final class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Id passed to the DataLoadTask that a card tap starts.
     */
    public Long payloadId;
    public long endTime;
    public long startTime;
    /**
     * Fragment used by the card tap and the long press; while it is null, both handlers do
     * nothing.
     */
    public PlanOverviewFragment fragment;
    /**
     * Fragment whose planStats the stop control finalizes; it is kept apart from fragment, so the
     * two can differ.
     */
    public PlanOverviewFragment workoutFragment;
    /**
     * Row position saved through syncHelper.storeIntSetting before MainActivity is launched.
     */
    public int position;
    public ViewGroup container;
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;
    public ImageView iconView;
    public ViewGroup extraContainer;
    public GoalView goalView;
    /**
     * When true, a card tap goes ahead only if dataObserver.hasPaidAccess() holds; otherwise the
     * expiry text is shown instead.
     */
    public boolean hasPremium;
    /**
     * A card tap is ignored until this is true.
     */
    public boolean isReady;
    /**
     * Parsed into the dialog's intervalData on a long press.
     */
    public String intervalJson;

    public WorkoutViewHolder(View view) {
        super(view);
    }

    @Override
    public void onClick(View view) {
        final PlanProgress statsCopy;
        switch (view.getId()) {
            case R.id.cvWorkout:
                if (this.fragment != null && this.isReady) {

                    if (this.hasPremium) {
                        // Paid access runs the same steps as the free branch below, but only while
                        // the fragment still has an activity, because that activity is finished at
                        // the end.
                        if (this.fragment.dataObserver.hasPaidAccess()) {
                            Activity activity = this.fragment.getActivity();
                            if (activity != null) {
                                // The steps run in this order: start loading the payload, save the
                                // position, invalidate the cache, launch MainActivity and then
                                // finish this activity.
                                new DataLoadTask(AppContext2.getInstance(), AppContext.getInstance(), new RegistryComponent(3), AppRepository.getInstance(this.fragment.getContext()), this.payloadId, 2).start();
                                this.fragment.syncHelper.storeIntSetting(this.position);
                                Context context = this.fragment.getContext();
                                if (context != null) {
                                    CacheUtils.invalidate(context);
                                }
                                Intent intent = new Intent(this.fragment.getContext(), MainActivity.class);
                                // An existing MainActivity is brought forward and the activities
                                // above it are closed.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                this.fragment.startActivity(intent);
                                // The list activity is closed only after MainActivity has been
                                // started.
                                activity.finish();
                            }
                        } else if (this.fragment.getActivity() != null) {
                            PlanOverviewFragment fragment = this.fragment;
                            String message = fragment.dataObserver.getExpiryText();
                            if (message != null) {
                                Diagnostics.showMessage(message, fragment.getActivity());
                            }
                        }
                    } else {
                        // A non-premium row takes the same steps as the paid branch, with no
                        // access check.
                        new DataLoadTask(AppContext2.getInstance(), AppContext.getInstance(), new RegistryComponent(3), AppRepository.getInstance(this.fragment.getContext()), this.payloadId, 2).start();
                        this.fragment.syncHelper.storeIntSetting(this.position);
                        Context context = this.fragment.getContext();
                        if (context != null) {
                            CacheUtils.invalidate(context);
                        }
                        Intent intent2 = new Intent(this.fragment.getContext(), MainActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        this.fragment.startActivity(intent2);
                        this.fragment.getActivity().finish();
                    }
                }
                break;
            case R.id.flStop:
                // statsCopy is the same object as workoutFragment.planStats, not a copy, so the
                // end time and offset set below end up in the JSON that toJson writes.
                if (this.workoutFragment != null && (statsCopy = this.workoutFragment.planStats) != null) {

                    statsCopy.endTime = LocalDataStore.getInstance().currentTime();
                    // The offset from DateUtils is divided by 1000 and narrowed to int.
                    statsCopy.timeZoneOffset = (int) (DateUtils.getTimeZoneOffset() / 1000);

                    final PlanOverviewFragment fragment = this.workoutFragment;

                    // Hands the plan UUID and the updated statistics JSON to PlanDbTask, which is
                    // built with the argument 2.
                    new PlanDbTask(fragment, 2).execute(new String[]{fragment.planUuid, fragment.planStats.toJson()});

                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        IntervalListDialog newFragment;
        if (this.fragment != null) {
            final String intervalJson = this.intervalJson;
            Fragment fragment = this.fragment;
            // The dialog is only attempted while the fragment is resumed; otherwise the long press
            // is consumed and no dialog appears.
            if (fragment.isResumed()) {
                try {
                    FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                    Fragment dialogFragment = fragmentManager.findFragmentByTag("diaolog");
                    androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Any dialog already registered under the tag is removed first, and the commit
                    // runs even when nothing was removed.
                    if (dialogFragment != null) {
                        fragmentTransaction.remove(dialogFragment);
                    }
                    fragmentTransaction.commit();
                    newFragment = new IntervalListDialog();
                    // The dialog reports back to fragment with request code 234.
                    newFragment.setTargetFragment(fragment, 234);
                    try {
                        newFragment.intervalData = new JSONObject(intervalJson);
                    } catch (JSONException e) {
                        CrashReporter.report(e);
                        e.printStackTrace();
                    }
                    newFragment.show(fragmentManager, "diaolog");
                } catch (Exception e2) {
                    CrashReporter.report(e2);
                }
            }
        }
        // Returning true consumes the long press, so the click handler does not fire for the same
        // touch.
        return true;
    }
}

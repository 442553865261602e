/*
 * One Runnable class serves many deferred UI steps. The constructor stores a target of any type
 * and a kind, and run casts the target to whatever that kind needs. A target of the wrong type
 * therefore fails only when the step runs. Each instance runs once, except kind 15, which reposts
 * itself every FRAME_DELAY milliseconds.
 */
package app.billing;

import android.os.Process;
import android.view.View;

import com.google.android.material.tabs.TabLayout;
import com.mivatec.activity.GoalSelectActivity;
import com.mivatec.widget.gpsview.GpsView;

import app.chart.DeveloperMessageReceiver;
import app.chart.StartupTimer;
import app.pager.WorkoutFragment;
import keys.StringUtils2;

/**
 * A deferred step, posted to run later on its target; the kind picks the step:
 * <ul>
 * <li>1, 2: an overview layout lays itself out again after a size change;</li>
 * <li>3: the developer message receivers are told of a change, on the main thread;</li>
 * <li>7, 14: a screen listens to its tab layout again, once the tabs are laid out (7 first joins the
 * record screen's tabs to its pager);</li>
 * <li>15: the GPS view shows the next frame of its searching animation while it searches;</li>
 * <li>19: a view is drawn again;</li>
 * <li>20: a command runs at background priority;</li>
 * <li>21: a recording screen's startup timer tells its listener that it is done.</li>
 * </ul>
 */
public final class DelayedInvalidator implements Runnable {
    /** Time between two frames of the searching animation, in milliseconds. */
    public static final long FRAME_DELAY = 300L;

    public final Object target;
    public final int kind;

    public DelayedInvalidator(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
            case 2:
                ((View) this.target).requestLayout();
                return;
            case 3:
                // Only the map's keys are notified; its values are not read.
                for (Object receiver : ((DeveloperMessageReceiver) this.target).receivers.keySet()) {
                    StringUtils2.notifyChanged(receiver);
                }
                return;
            case 7: {
                WorkoutFragment fragment = (WorkoutFragment) this.target;
                // Without a tab layout, nothing is set up and no listener is added.
                if (fragment.tabLayout != null) {
                    // One tab for each page of the pager, with the page's icon.
                    fragment.tabLayout.setupWithViewPager(fragment.pager);
                    for (int i = 0; i < fragment.tabLayout.getTabCount(); i++) {
                        // tabIds must hold an icon for every tab; tab i gets the icon at index i.
                        fragment.tabLayout.getTabAt(i).setIcon(fragment.pagerAdapter.tabIds[i]);
                    }
                    // Added last, so the listener is not told of selections made while
                    // setupWithViewPager fills the tabs.
                    fragment.tabLayout.addOnTabSelectedListener((TabLayout.OnTabSelectedListener) fragment);
                }
                return;
            }
            case 14: {
                // The goal selection's tabs are made from its pager's pages once the tab row is laid out.
                GoalSelectActivity activity = (GoalSelectActivity) this.target;
                // Unlike kind 7, there is no null check, so the tab layout must exist when this
                // runs.
                activity.tabLayout.setupWithViewPager(activity.viewPager);
                return;
            }
            case 15: {
                GpsView view = (GpsView) this.target;
                // The loop ends once animating is cleared or the handler is dropped; the next run
                // then neither draws nor reposts.
                if (view.animating && view.handler != null) {
                    // The searching animation lights one bar at a time, levels 1 to 3 in turn.
                    view.gpsLevel = view.gpsLevel >= 1 && view.gpsLevel < 3 ? view.gpsLevel + 1 : 1;
                    view.invalidate();
                    // Reposting this same object keeps one instance driving the animation.
                    view.handler.postDelayed(this, FRAME_DELAY);
                }
                return;
            }
            case 20:
                // Lowers the priority of whichever thread runs this step, and it stays lowered
                // after the command returns.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ((Runnable) this.target).run();
                return;
            case 21:
                ((StartupTimer) this.target).notifyReady();
                return;
            // Kind 19 and every other kind without a case invalidate the target as a View.
            default:
                ((View) this.target).invalidate();
        }
    }
}

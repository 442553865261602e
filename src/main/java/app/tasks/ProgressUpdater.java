/*
 * A Runnable that applies one result, with kind choosing how owner is cast and what changes. Kind
 * 1 and every kind not listed toggle a placeholder view. Kinds 6 and 3 pass available on as a
 * flag, and kind 7 reveals the body measures tabs. A kind paired with an owner of another type
 * throws ClassCastException when run.
 */
package app.tasks;

import android.view.View;

import app.billing2.AppRepository;
import app.oauth.ResultForwarder;
import app.task.AsyncActionTask;
import app.tracking.Metronome;
import app.ui.workout.OverviewFragment;
import app.ui.workout.OverviewFragment2;
import app.zalretec.ZalretecTabsFragment;

/**
 * Runs on the main thread after a connectivity broadcast: the overview's notice that the map needs
 * a connection shows while none is available. kind 1 is the Google map overview, kind 2 the OSM
 * one.
 */
public final class ProgressUpdater implements Runnable {

    public final Object owner;
    public final boolean available;
    public final int kind;

    public ProgressUpdater(Object owner, boolean available, int kind) {
        this.owner = owner;
        this.available = available;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Used only by the placeholder kinds: available gives GONE, and no connection gives
        // VISIBLE.
        int visibility = this.available ? View.GONE : View.VISIBLE;
        switch (this.kind) {
            case 1:
                ((OverviewFragment) this.owner).emptyText.setVisibility(visibility);
                return;
            case 6: {
                // Voice output on or off: the metronome plays only while it is on.
                Metronome metronome = (Metronome) this.owner;
                metronome.playing = this.available;
                // The flag is set before updateSchedule, so the schedule is rebuilt with the new
                // state.
                metronome.updateSchedule();
                return;
            }
            case 3:
                // Voice output switched on or off: the repository's flag follows the stored setting.
                ((AppRepository) this.owner).flagData.setValue(this.available);
                return;
            case 7: {
                // Body measures: once the profile check is back, the chart and list pages are shown
                // under their tabs, with the add button and the pages' menus.
                ZalretecTabsFragment fragment = (ZalretecTabsFragment) ((ResultForwarder) ((AsyncActionTask) this.owner).extra).target;
                // No view means the fragment's layout is gone, so its views must not be touched
                // and the result is dropped.
                if (fragment.getView() == null) {
                    return;
                }
                fragment.progressLayout.setVisibility(View.GONE);
                // The adapter is set before setupWithViewPager, which builds the tabs from the
                // adapter's pages, and the page is chosen only after both exist.
                fragment.viewPager.setAdapter(fragment.pagerAdapter);
                fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                fragment.viewPager.setCurrentItem(fragment.historyIndex);
                fragment.fab.setVisibility(View.VISIBLE);
                // menuReady is set before invalidateOptionsMenu, so the menu rebuilt by that call
                // sees it.
                fragment.menuReady = true;
                fragment.getActivity().invalidateOptionsMenu();
                return;
            }
            default:
                ((OverviewFragment2) this.owner).placeholderView.setVisibility(visibility);
        }
    }
}

/*
 * Pager adapter that keeps one fragment per page and finds it again by tag in the fragment
 * manager, so a page that was shown before is reattached instead of rebuilt. instantiateItem and
 * destroyItem queue their add, attach and detach steps on one shared transaction, which
 * finishUpdate commits and runs at once. setPrimaryItem moves menu visibility and the user-visible
 * hint to the fragment being shown. Subclasses build new fragments in getItem and expose their
 * list through getFragments.
 */
package app.chart;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentTabAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    /**
     * Transaction shared by instantiateItem, destroyItem and finishUpdate; null whenever no change
     * is waiting to be committed.
     */
    public FragmentTransaction currentTransaction = null;
    public Fragment currentPrimaryItem = null;
    /**
     * One tag per position, read by index in instantiateItem, so it needs an entry for every page;
     * the tag is the only key used to find a detached fragment again.
     */
    public final String[] fragmentTags;

    public FragmentTabAdapter(FragmentManager fm, String[] tags) {
        fragmentManager = fm;
        fragmentTags = tags;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        // One transaction collects every add, attach and detach until finishUpdate commits it.
        if (currentTransaction == null)
            currentTransaction = fragmentManager.beginTransaction();
        // Detaching instead of removing keeps the fragment in the manager, so a later
        // instantiateItem for this position finds it by tag and reattaches it.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss still commits after the state is saved;
            // executePendingTransactions then runs the queued steps before this method returns.
            currentTransaction.commitAllowingStateLoss();
            // Cleared before running so the next update cycle opens a new transaction.
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null)
            currentTransaction = fragmentManager.beginTransaction();

        String name = fragmentTags[position];
        // A fragment found by tag is reattached; otherwise getItem builds one and it is added into
        // the container under that tag.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null)
            currentTransaction.attach(fragment);
        else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment, name);
        }
        // Only the primary fragment keeps its menu and hint on; any other page starts hidden until
        // setPrimaryItem selects it.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public final void startUpdate(ViewGroup container) {
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The pager matches a page view to its fragment by identity of the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Passing the current primary again does nothing; on a change the old fragment loses menu
        // and hint before the new one gains them.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    public abstract Fragment getItem(int position);
    public abstract ArrayList getFragments();
}

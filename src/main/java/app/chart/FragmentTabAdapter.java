package app.chart;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import helpers.PaintFactory;
import pager.PagerAdapter;

public abstract class FragmentTabAdapter extends PagerAdapter {
    public final FragmentManager fragmentManager;
    public androidx.fragment.app.a_2 currentTransaction = null;
    public Fragment currentPrimaryItem = null;
    public final String[] fragmentTags;

    public FragmentTabAdapter(FragmentManager fm, String[] tags) {
        fragmentManager = fm;
        fragmentTags = tags;
    }

    @Override
    public final void a(Object object) {
        // One transaction collects every add, attach and detach until b() commits it.
        if (currentTransaction == null)
            currentTransaction = PaintFactory.newTransaction(fragmentManager, fragmentManager);
        currentTransaction.i((Fragment) object);
    }

    @Override
    public final void b() {
        if (currentTransaction != null) {
            // After the commit the pending operations are executed at once so the fragments exist
            // before the pager continues.
            currentTransaction.h(true);
            currentTransaction = null;
            fragmentManager.C();
        }
    }

    @Override
    public Fragment e(ViewGroup container, int position) {
        if (currentTransaction == null)
            currentTransaction = PaintFactory.newTransaction(fragmentManager, fragmentManager);

        String name = fragmentTags[position];
        // A fragment already held by the manager under this tag is reused rather than created
        // again.
        Fragment fragment = fragmentManager.E(name);
        if (fragment != null)
            currentTransaction.b(new androidx.fragment.app.r0_2(fragment, 7));
        else {
            fragment = getItem(position);
            currentTransaction.d(container.getId(), fragment, name, 1);
        }
        // Only the primary page shows its menu and counts as user-visible; newly placed pages
        // start hidden.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public final void h(ViewGroup container) {
    }

    @Override
    public final boolean f(View view, Object object) {
        // The pager matches pages to views through the fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public final void g(Object object) {
        Fragment fragment = (Fragment) object;
        // Visibility flags change only when the primary page actually changes, so repeated calls
        // do nothing.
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

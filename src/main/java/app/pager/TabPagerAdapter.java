/*
 * Supplies the pages of a tabbed pager: map, chart and goal in mode 0, or chart and goal in any
 * other mode. The mode picks the icon array, and its length sets the page count. getItem builds
 * each page's fragment with its position in the arguments, and getFragments collects the pages the
 * FragmentManager already holds under their tags.
 */
package app.pager;

import com.mivatec.R;

import app.chart.FragmentTabAdapter;

import app.chart.workout.WorkoutChartFragment2;

import app.goal.GoalFragment;

import app.map.MapFragment;
import app.map.WorkoutMapFragment;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentTabAdapter {
	/** The icons of the tabs, one for each page. */
	public final static int[] fullTabIds = new int[]{
			R.drawable.tab_icon_map,
			R.drawable.tab_icon_chart,
			R.drawable.tab_icon_goal
	};
	public final static int[] reducedTabIds = new int[]{
			R.drawable.tab_icon_chart,
			R.drawable.tab_icon_goal
	};
	public final static String[] fullTabTags = new String[]{
			"tag_map",
			"tag_chart",
			"tag_coach",
	};
	public final static String[] reducedTabTags = new String[]{
			"tag_chart",
			"tag_coach"
	};
	/**
	 * Any value other than 0 selects the two-page layout.
	 */
	public final int mode;
	public final int[] tabIds;
	public final FragmentManager fragmentManager;
	/**
	 * Only affects mode 0's first page: true gives WorkoutMapFragment, false gives MapFragment.
	 */
	public final boolean compact;

	public TabPagerAdapter(FragmentManager fragmentManager, int mode, String[] tags, boolean compact) {
		super(fragmentManager, tags);
		this.fragmentManager = fragmentManager;
		this.mode = mode;
		if (mode == 0) {
			this.tabIds = fullTabIds;
		} else {
			this.tabIds = reducedTabIds;
		}
		this.compact = compact;
	}

	@Override
	public final int getCount() {
		return this.tabIds.length;
	}

	/**
	 * Looks up one tag per page in fragmentTags, inherited from FragmentTabAdapter, so that array
	 * needs at least getCount entries. Pages not yet added are skipped, so the list can be shorter
	 * than getCount and its indexes need not match positions.
	 */
	@Override
	public final ArrayList<Fragment> getFragments() {
		ArrayList fragments = new ArrayList();
		int numPages = this.tabIds.length;
		for (int i = 0; i < numPages; i++) {
			String tag = this.fragmentTags[i];
			Fragment fragment = this.fragmentManager.findFragmentByTag(tag);
			if (fragment != null) {
				fragments.add(fragment);
			}
		}
		return fragments;
	}

	@Override
	public final Fragment instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public final Fragment getItem(int position) {
		// A position outside the page range leaves fragment null, and null is returned.
		Fragment fragment = null;
		Bundle args;

        if (this.mode == 0) {
		switch (position) {
		case 0:
			if (this.compact) {
				fragment = new WorkoutMapFragment();
				args = new Bundle();
				args.putInt("num", position);
				fragment.setArguments(args);
			} else {
				fragment = new MapFragment();
				args = new Bundle();
				args.putInt("num", position);
				fragment.setArguments(args);
			}
			// setArguments is called again with a new bundle, so the map and chart pages end up
			// with DataHub 2 and num, while goal pages get only num.
			args = new Bundle();
			args.putInt("DataHub", 2);
			args.putInt("num", position);
			fragment.setArguments(args);
			break;
		case 1:
			fragment = new WorkoutChartFragment2();
			args = new Bundle();
			args.putInt("num", position);
			fragment.setArguments(args);
			args = new Bundle();
			args.putInt("DataHub", 2);
			args.putInt("num", position);
			fragment.setArguments(args);
			break;
		case 2:
			fragment = new GoalFragment();
			args = new Bundle();
			args.putInt("num", position);
			fragment.setArguments(args);
			break;
		}
        } else {
        switch (position) {
        // Positions shift by one here because there is no map page: 0 is the chart and 1 is the
        // goal.
        case 0:
        	fragment = new WorkoutChartFragment2();
        	args = new Bundle();
        	args.putInt("num", position);
        	fragment.setArguments(args);
        	args = new Bundle();
			args.putInt("DataHub", 2);
			args.putInt("num", position);
			fragment.setArguments(args);
			break;
        case 1:
        	fragment = new GoalFragment();
        	args = new Bundle();
        	args.putInt("num", position);
        	fragment.setArguments(args);
        	break;
        }
        }
		return fragment;
	}
}

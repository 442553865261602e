/*
 * Extends ViewPager for workout pages: it keeps the TabPagerAdapter given to setAdapter, finds the
 * HeaderFragment whose getPosition equals the current item, and passes footer and header heights
 * to every HeaderFragment the adapter lists. Touch handling rests on shared state. mScrolling, set
 * in onPageScrolled, makes onInterceptTouchEvent claim events, and a fullscreen current fragment
 * keeps the pager and its gesture detector from seeing them. mWorkoutFragment caches the last
 * lookup and is read by the fullscreen check.
 */
package com.mivatec.fragments.workout;

import app.log.CrashReporter;
import app.pager.HeaderFragment;
import app.pager.PagerClickListener;
import app.pager.TabPagerAdapter;
import app.ui.workout.ViewGestureListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class WorkoutFragmentViewPager extends ViewPager
{
	/**
	 * Null unless the last setAdapter call received a TabPagerAdapter; while null, the lookup and
	 * the height setters do nothing.
	 */
	public TabPagerAdapter mWorkoutPagerAdapter;

	public boolean mScrolling;

	public final GestureDetector mGestureDetector;

	public PagerClickListener mOnClickListener;

	/**
	 * Result of the most recent getCurrentFragment call, refreshed only when that method runs.
	 */
	public HeaderFragment mWorkoutFragment;
	

	public WorkoutFragmentViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mGestureDetector = new GestureDetector(context, new ViewGestureListener(this));
	}

	/**
	 * Linear search over the adapter's fragments: the first HeaderFragment whose position equals
	 * getCurrentItem wins, so item 2 picks the fragment reporting 2. With no TabPagerAdapter the
	 * cached value is returned unchanged.
	 */
	public HeaderFragment getCurrentFragment()
	{
		if (mWorkoutPagerAdapter != null)
		{
			int currentPosition = getCurrentItem();
			// Cleared first so that a search with no match yields null.
			mWorkoutFragment = null;
			for (Fragment iFragment : mWorkoutPagerAdapter.getFragments())
			{
				if (iFragment instanceof HeaderFragment)
				{
					HeaderFragment f = (HeaderFragment) iFragment;
					int nPos = f.getPosition();
					if (nPos == currentPosition)
					{
						mWorkoutFragment = f;
						break;
					}
				}
			}
		}
		return mWorkoutFragment;
	}

	public PagerClickListener getOnClickListenerViewPager()
	{
		return mOnClickListener;
	}
	
	private HeaderFragment getEnlargeCallback()
	{
		return mWorkoutFragment;
	}

	public final boolean isCurrentFragmentFullscreen()
	{
		// Refreshes the cache; the check below reads the field, not a return value.
		getCurrentFragment();
		if (mWorkoutFragment != null)
		{
			return mWorkoutFragment.isFullscreen();
		}
		return false;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		// Any nonzero pixel offset means the pager sits between two pages; 0 means a page rests
		// fully in place.
		mScrolling = (positionOffsetPixels != 0);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// while a page is scrolling, the pager keeps all touch events
		if (mScrolling)
		{
			return true;
		}
		if (!isCurrentFragmentFullscreen())
		{
			// Both calls only observe the event here, and the result of super is dropped.
			super.onInterceptTouchEvent(ev);
			mGestureDetector.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) 
	{
		try
		{
			super.onTouchEvent(ev);
		}
		catch(Exception e)
		{
			CrashReporter.report(e);
		}
		
		// Claims every event, including ones where super threw and the exception was reported.
		return true;
	}

	@Override
	public void setAdapter(PagerAdapter adapter)
	{
		super.setAdapter(adapter);
		if (adapter instanceof TabPagerAdapter)
		{
			mWorkoutPagerAdapter = (TabPagerAdapter) adapter;
		}
		else
		{
			mWorkoutPagerAdapter = null;
		}
	}

	public void setFooterHeight(int height)
	{
		if (mWorkoutPagerAdapter != null)
		{
			for (Fragment iFragment : mWorkoutPagerAdapter.getFragments())
			{
				if (iFragment instanceof HeaderFragment)
				{
					HeaderFragment f = (HeaderFragment) iFragment;
					f.setFooterHeight(height);
				}
			}
		}
	}

	public void setLargeHeaderHeight(int height)
	{
		if (mWorkoutPagerAdapter != null)
		{
			for (Fragment iFragment : mWorkoutPagerAdapter.getFragments())
			{
				if (iFragment instanceof HeaderFragment)
				{
					HeaderFragment f = (HeaderFragment) iFragment;
					f.setLargeHeaderHeight(height);
				}
			}
		}
	}

	public void setOnClickListenerViewPager(PagerClickListener listener)
	{
		mOnClickListener = listener;
	}

	public void setScroll(boolean value)
	{
	}

	public void setSmallHeaderHeight(int height)
	{
		if (mWorkoutPagerAdapter != null)
		{
			for (Fragment iFragment : mWorkoutPagerAdapter.getFragments())
			{
				if (iFragment instanceof HeaderFragment)
				{
					HeaderFragment f = (HeaderFragment) iFragment;
					f.setSmallHeaderHeight(height);
				}
			}
		}
	}
}

/*
 * A ViewPager that leaves touch input to the page's fragment when that fragment says it consumes
 * touches, and otherwise lets the pager swipe and detects taps itself. getCurrentFragment finds
 * that fragment through the adapter kept by setAdapter, and onPageScrolled sets the flag that
 * makes the pager take all touches while it is between pages.
 */
package com.mivatec.utils;

import app.chart.ChildFragment;
import app.chart.FragmentTabAdapter;
import app.chart.OnPageClickListener;
import app.log.CrashReporter;
import app.ui.workout.ViewGestureListener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import androidx.viewpager.widget.PagerAdapter;

public class LockableViewPager extends ViewPager {
    public final GestureDetector gestureDetector;
    /**
     * Set by onPageScrolled; read by onInterceptTouchEvent.
     */
    public boolean scrolling;
    /**
     * Null unless the last adapter given to setAdapter was a FragmentTabAdapter.
     */
    public FragmentTabAdapter fragmentAdapter;



    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new ViewGestureListener(this));
    }
    public OnPageClickListener getOnClickListenerViewPager() {
        return null;
    }
    public void setOnClickListenerViewPager(OnPageClickListener listener) {

    }
    /**
     * Matches each ChildFragment's own getPosition against getCurrentItem, so list order does not
     * matter. Returns null with no FragmentTabAdapter or no match.
     */
    public ChildFragment getCurrentFragment() {
        if (fragmentAdapter != null) {
            ArrayList<Fragment> fragments = fragmentAdapter.getFragments();
            int currentPosition = getCurrentItem();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ChildFragment) {
                    if (((ChildFragment) fragment).getPosition() == currentPosition) {
                        return (ChildFragment) fragment;
                    }
                }
            }
            
        }
        return null;
    }

    
    @Override
	protected final void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		// true while the pager sits between two pages
		scrolling = offsetPixels != 0;
	}

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
    	// While a page is partly shown, every touch goes to the pager's onTouchEvent.
    	if (scrolling) {
    		return true;
    	}
        ChildFragment currentFragment = getCurrentFragment();
        
        // With no ChildFragment, touches still reach the pager's own tracking.
        if (currentFragment == null || !currentFragment.consumesTouchEvents()) {
            super.onInterceptTouchEvent(event);
            //This call here is for buildin onlick listener
            gestureDetector.onTouchEvent(event);// return false in onInterceptTouchEvent seem to prevent
            // buildin onclick listener to be called, so we call it ourself
        }
        
        // The super call's result is discarded, so outside scrolling the pager never steals a
        // gesture from its children here.
        return false;

    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        try{
            // An exception thrown by the pager's touch handling is reported and swallowed. The
            // event is always marked handled.
            super.onTouchEvent(event);
        }
        catch (Exception e){

            CrashReporter.report(e);
        }

        return true;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Any other adapter clears the field, so getCurrentFragment returns null for it.
        if (adapter instanceof FragmentTabAdapter) {
            fragmentAdapter = (FragmentTabAdapter) adapter;
        }
        else {
            fragmentAdapter = null;
        }
    }
}

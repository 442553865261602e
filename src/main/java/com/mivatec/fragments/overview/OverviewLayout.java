/*
 * A FrameLayout with three children, found by index on attach: map container, map tools bar and
 * details panel. It ties a GoogleMap, a ListView and a TabLayout to an overview state mode between
 * 0 and 4. In modes 0 and 1, interceptDetector decides whether to intercept touches; touches that
 * reach this view go to gestureDetector, and both use ViewGestureListener on this OverviewHost.
 * updateLayoutOffsets computes the scroll limits, which the interface getters expose. A mode
 * change, a new map or a new tab layout re-runs applyMapGestureState.
 */
package com.mivatec.fragments.overview;

import app.billing.DelayedInvalidator;

import app.ui.OverviewAnimatorListener;

import app.ui.workout.OverviewHost;
import app.ui.workout.ViewGestureListener;

import app.workout.Workout;

import app.log.CrashReporter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.OverScroller;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.tabs.TabLayout;

public class OverviewLayout extends FrameLayout implements OverviewHost {
    public View detailsView;
    public ViewGroup mapViewContainer;
    public Workout workoutHeader;
    public boolean firstYScrollEvent = true;

    /**
     * Set in updateLayoutOffsets: topScroll equals the tab height, and bottomScroll lies halfway
     * between it and the container height.
     */
    public int topScroll;
    public int bottomScroll;
    public int tabHeight;
    public ListView listView;
    public View mapToolsView;
    public GoogleMap map;
    public TabLayout tabLayout;
    /**
     * The map tools height; it is the map's bottom padding in modes 2 and 3 and the tools'
     * translation in mode 0.
     */
    public int bottomPadding = 0;
    /**
     * applyMapGestureState handles modes 0 to 4, while touch interception happens only in 0 and 1.
     */
    public int overviewStateMode = 0;
    public int overviewOffset;

    public final OverScroller scroller;
    public final GestureDetector gestureDetector;
    public final GestureDetector interceptDetector;
    /**
     * Posted by hideOverview and onSizeChanged.
     */
    public final DelayedInvalidator scrollRunnable = new DelayedInvalidator(this, 1);

    /**
     * The two detectors share one listener class: mode 0 handles this view's own touches and mode
     * 1 handles interception.
     */
    public OverviewLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);

        Context app = context.getApplicationContext();
        this.scroller = new OverScroller(app, new AccelerateDecelerateInterpolator());
        ViewGestureListener listener = new ViewGestureListener(this, 0);

        gestureDetector = new GestureDetector(context, listener);
        interceptDetector = new GestureDetector(app, new ViewGestureListener(this, 1));
    }

    @Override
    public int getBottomScroll() {
        return bottomScroll;
    }

    @Override
    public View getDetailsView() {
        return detailsView;
    }

    @Override
    public final void hideOverview() {
        // Posting queues the runnable on the UI thread instead of running it inside the current
        // call.
        post(scrollRunnable);
    }

    @Override
    public boolean getFirstYScrollevent() {
        return firstYScrollEvent;
    }

    @Override
    public int getLayoutHeight() {
        return getHeight();
    }

    @Override
    public View getMapToolsView() {
        return mapToolsView;
    }

    @Override
    public View getMapViewContainer() {
        return mapViewContainer;
    }

    @Override
    public int getOverviewStateMode() {
        return this.overviewStateMode;
    }

    @Override
    public OverScroller getScroller() {
        return this.scroller;
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    public int getTopScroll() {
        return topScroll;
    }

    public Workout getWorkoutHeader() {
        return workoutHeader;
    }

    /**
     * The map counts as visible when the list has no children, or when item 0 is first and its top
     * sits at 0; a null list gives false.
     */
    @Override
    public final boolean isMapVisible() {
        ListView listView = this.listView;
        if (listView != null && listView.getChildCount() > 0) {
            ListView listView2 = this.listView;
            if (listView2.getChildAt(0).getTop() == 0 && this.listView.getFirstVisiblePosition() == 0) {
                return true;
            }
        }
        return this.listView != null && this.listView.getChildCount() == 0;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The children are taken by index, so the layout must declare them in the order map
        // container, tools, details.
        this.mapViewContainer = (ViewGroup) getChildAt(0);
        this.mapToolsView = getChildAt(1);
        this.detailsView = getChildAt(2);
    }



    @Override
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (this.overviewStateMode) {
            case 0:
                return this.interceptDetector.onTouchEvent(motionEvent);
            case 1:
                return this.interceptDetector.onTouchEvent(motionEvent);
            default:
                return false;
        }
    }

    /**
     * The int parameters are really right and bottom, so subtracting left and top gives the view's
     * own width and height. The map container is then laid out from tabHeight down to the bottom,
     * below the tabs.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int width, int height) {
        super.onLayout(changed, left, top, width, height);
        if (getChildCount() != 3) {
            return;
        }

        
        height = height - top;

        updateLayoutOffsets(height);

        height = Math.abs(height);
        width = Math.abs(width - left);


        this.mapViewContainer.layout(0, tabHeight, width, height);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Offsets are recomputed for the new height before the runnable is posted.
        updateLayoutOffsets(h);
        post(scrollRunnable);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public void setFirstYScrollevent(boolean b) {
        this.firstYScrollEvent = b;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Any argument that is not a GoogleMap is ignored.
     */
    public void setMap(final Object o) {
        if (o instanceof GoogleMap) {
            map = (GoogleMap) o;
            applyMapGestureState();
        }
    }

    @Override
    public void setOverviewStateMode(int value) {
        this.overviewStateMode = value;
        applyMapGestureState();
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        applyMapGestureState();
    }

    public void setWorkoutHeader(final Workout workoutHeader) {
        this.workoutHeader = workoutHeader;
    }

    /**
     * Mode 0 turns map gestures off, pads the map by bottomScroll, fits the workout and disables
     * the list. Mode 1 turns gestures off and enables the list. Mode 2 turns gestures on, pads by
     * bottomPadding, fits the workout and disables the list. Mode 3 turns gestures on and pads;
     * mode 4 only turns gestures on.
     */
    public final void applyMapGestureState() {
        switch (this.overviewStateMode) {
            default:
                return;
            case 0:
                if (this.map != null) {
                    this.map.getUiSettings().setAllGesturesEnabled(false);
                    // The padding keeps the fitted route in the area above the details panel,
                    // which sits at bottomScroll in this mode.
                    this.map.setPadding(0, 0, 0, this.bottomScroll);
                    this.fitMapToWorkout(true);
                }

                if (this.listView != null) {
                    this.listView.setEnabled(false);
                }
                break;

            case 1:
                if (this.map != null) {
                    this.map.getUiSettings().setAllGesturesEnabled(false);
                }

                if (this.listView != null) {
                    this.listView.setEnabled(true);
                }
                break;
            case 4:
                if (this.map != null) {
                    this.map.getUiSettings().setAllGesturesEnabled(true);
                }
                break;
            case 3:
                if (this.map != null) {
                    this.map.getUiSettings().setAllGesturesEnabled(true);
                    this.map.setPadding(0, 0, 0, this.bottomPadding);
                }
                break;
            case 2:
                if (this.map != null) {
                    this.map.getUiSettings().setAllGesturesEnabled(true);
                    this.map.setPadding(0, 0, 0, this.bottomPadding);
                    this.fitMapToWorkout(true);
                }

                if (this.listView != null) {
                    this.listView.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Skips the fit while the scroller is still moving. It also needs a workout, a map, a
     * container and a gps value of at least 2. The camera is animated to the workout's min/max
     * lat/lon box with 100 px padding.
     */
    public final void fitMapToWorkout(boolean immediate) {


        if (!this.scroller.isFinished()) {
            return;
        }


        if (this.workoutHeader == null || this.map == null || this.mapViewContainer == null || this.workoutHeader.gps < 2) {
            return;
        }

        LatLng northEast = new LatLng(this.workoutHeader.maxLat, this.workoutHeader.maxLon);
        LatLng southWest = new LatLng(this.workoutHeader.minLat, this.workoutHeader.minLon);

        LatLngBounds bounds = LatLngBounds.builder().include(southWest).include(northEast).build();
        int height = this.mapViewContainer.getHeight();
        int width = this.mapViewContainer.getWidth();

        // Skipped until the container has been measured; a zero size would be invalid for the
        // bounds update.
        if (height > 0 && width > 0) {
            try {
                CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, 100);
                this.map.animateCamera(update);
            } catch (Exception e) {
                // Camera errors are reported rather than allowed to crash the layout.
                CrashReporter.report(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: container height 1000 and tab height 100 give overviewOffset 550, topScroll 100 and
     * bottomScroll 550. Without a tab layout, tabHeight keeps its earlier value (0 at first) and
     * overviewOffset is half the height. The method reads mapToolsView and detailsView, so
     * onAttachedToWindow must have run first.
     */
    public final void updateLayoutOffsets(final int container_height) {

        if (tabLayout != null) {
            tabHeight = tabLayout.getHeight();
            overviewOffset = (tabHeight + container_height) / 2;
        }else {
            overviewOffset = container_height / 2;
        }

        topScroll =  tabHeight;
        int bScroll = (container_height +topScroll) / 2;

        int bPadding = mapToolsView.getHeight();
        // The views move only when a limit actually changed, and only in mode 0.
        if (bScroll != bottomScroll || bottomPadding != bPadding) {

            bottomScroll = bScroll;
            bottomPadding = bPadding;

            if (overviewStateMode == 0) {
                // A zero-length scroll followed by abortAnimation puts the scroller at
                // bottomScroll at once, so its current y matches the collapsed position.
                scroller.startScroll(0, 0, 0, bottomScroll, 0);
                scroller.abortAnimation();

                mapToolsView.setTranslationY(bottomPadding);

                detailsView.setTranslationY(bottomScroll);
            }
        }
    }

    /**
     * Runs one step after another: tabs to 0, then map container to 0 (default durations), then
     * tools from 0 to bottomPadding, then details from their current offset to bottomScroll, each
     * of the last two over 300 ms. A single value given to ofFloat animates from the property's
     * current value.
     */
    public final void animateDetailsSlide(){

        ObjectAnimator detailsSlider = ObjectAnimator.ofFloat(this.detailsView, "translationY", this.detailsView.getTranslationY(), this.bottomScroll);
        detailsSlider.setDuration(300);
        ObjectAnimator footerSlider = ObjectAnimator.ofFloat(this.mapToolsView, "translationY", 0, this.bottomPadding);
        footerSlider.setDuration(300);

        ObjectAnimator startTabSlider = ObjectAnimator.ofFloat(this.tabLayout, "translationY", 0);
        ObjectAnimator startMapViewContainerSlider = ObjectAnimator.ofFloat(this.mapViewContainer, "translationY", 0);

        AnimatorSet animatorSet = new AnimatorSet();

        animatorSet.addListener(new OverviewAnimatorListener(this, 1));

        animatorSet.play(startTabSlider).before(startMapViewContainerSlider);
        animatorSet.play(startMapViewContainerSlider).before(footerSlider);
        animatorSet.play(footerSlider).before(detailsSlider);

        animatorSet.start();
    }
}

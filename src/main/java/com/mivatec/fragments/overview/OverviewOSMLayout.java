/*
 * Lays out three children, a map container, a map tools header and a details panel, and uses an
 * integer state mode to decide map gestures, list scrolling and the map padding. Every size change
 * and layout pass recomputes the scroll bounds (top, bottom, header height). In mode 0 these
 * bounds place the header and details panel, and they set the padding used to fit the workout's
 * bounding box into the part of the map left uncovered. Setting the workout, tab layout or map
 * reapplies the current mode, and each of those steps skips whatever is still null. Two gesture
 * detectors take the touches, and touches are intercepted only in modes 0 and 1.
 */
package com.mivatec.fragments.overview;

import app.billing.DelayedInvalidator;

import app.ui.OverviewAnimatorListener;

import app.ui.workout.OverviewHost;
import app.ui.workout.ViewGestureListener;

import app.workout.Workout;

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

import com.google.android.material.tabs.TabLayout;

import app.map.RouteOverlay;
import app.map.ScrollOffsetOverlay;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

import org.osmdroid.views.Projection;

import org.osmdroid.views.overlay.Overlay;

/**
 * Layout that holds the map container, the map tools view and the details view.
 * The details view can be scrolled to the top or to the bottom.
 */
public class OverviewOSMLayout extends FrameLayout implements OverviewHost 
{
	/**
	 * Posted after each size change and from hideOverview.
	 */
	public final DelayedInvalidator layoutRunnable  = new DelayedInvalidator(this,2);	
	
	public int scrollOffset;
	/**
	 * Equal to tabLayoutHeight; it stays 0 while no tab layout has been set.
	 */
	public int topScroll;
	/**
	 * Halfway between topScroll and the layout height. With a layout of 1000 px and tabs of 100 px
	 * this is (1000 + 100) / 2 = 550, where the details panel rests in mode 0.
	 */
	public int bottomScroll;
	public int tabLayoutHeight;    // height of the tab layout
	public ViewGroup mapViewContainer;
	public View mapToolsView;
	public View detailsView;
	public TabLayout tabLayout;

	public int paddingLeft;  //padding used when zooming the map to the workout
	public int paddingRight; //padding used when zooming the map to the workout
	public int paddingTop;   //padding used when zooming the map to the workout
	public int paddingBottom;//padding used when zooming the map to the workout

	public int headerHeight = 0; // height of the map tools view

	/**
	 * 0 normal, 1 list only, 2 map only, 3 details, 4 osm, as labelled in applyOverviewState.
	 */
	public int overviewStateMode = 0;

	public ListView listView;

	public MapView map;
	public BoundingBox workoutBounds;

	public Workout workoutHeader;
	public boolean firstYScrollEvent = true;
	
	// Gesture detectors for touch and intercepted events
	public final GestureDetector touchDetector;
    public final GestureDetector interceptDetector;
    /**
     * 20 dp in pixels, so 40 px at density 2.0. It is also the margin applied on every side when
     * fitting the map to the workout.
     */
    public final int dragThreshold;
    
    /**
     * Shared through getScroller; zoomToWorkout does nothing while it is still running.
     */
    public final OverScroller scroller;
	
	public OverviewOSMLayout(Context context, AttributeSet attributeSet) 
    {
        super(context, attributeSet, 0);
       
        final Context appContext = context.getApplicationContext();
       
        scroller = new OverScroller(appContext, new AccelerateDecelerateInterpolator());    
        // The same listener class is built twice, told apart only by its second argument; the
        // intercept detector gets the application context.
        touchDetector = new GestureDetector(context, new ViewGestureListener(this,0));
        interceptDetector = new GestureDetector(appContext, new ViewGestureListener(this,1));

        dragThreshold = (int) (20 * context.getResources().getDisplayMetrics().density);
        
	}

	public Workout getWorkoutHeader() {
		return workoutHeader;
	}

	public void setWorkoutHeader(Workout w)
	{
		this.workoutHeader = w;

		if(w != null)
		{
			BoundingBox wb = new BoundingBox();
			// The arguments run north, east, south, west, so the maximum latitude and longitude
			// form the north-east corner.
			wb.set(w.maxLat, w.maxLon, w.minLat, w.minLon);
			workoutBounds = wb;
		}
		else
		{
			workoutBounds = null;
		}
		// Reapplied so that modes 0 and 2 zoom straight to the new bounds.
		applyOverviewState();
	}

	public void setTabLayout(TabLayout tabLayout) {
		this.tabLayout = tabLayout;
		applyOverviewState();
	}

	public void setMap(Object map) 
	{
		// Any argument that is not a MapView is ignored and the previous map is kept.
		if (map instanceof MapView)
		{
			this.map = (MapView) map;
			applyOverviewState();
		}
	}

	public void setListView(ListView listView) 
	{
		this.listView = listView;
	}

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are computed at once, and the invalidator is posted to run after the current
        // layout pass.
        computeScrollBounds(h);	
        post(layoutRunnable);
    }
    
    
    /**
     * Calculates the maximum scroll positions.
     * @param layoutHeight the height of this layout
     */
    public final void computeScrollBounds(int layoutHeight) 
    {
    	// Without a tab layout, tabLayoutHeight keeps its last value, which starts at 0.
    	if(tabLayout != null) {
    		tabLayoutHeight = tabLayout.getHeight();
			scrollOffset = (layoutHeight + tabLayoutHeight) / 2;
    	}
    	else{
			scrollOffset = layoutHeight / 2;
		}
    	topScroll = tabLayoutHeight;

        int newBottomScroll = (layoutHeight + topScroll) / 2;
        // mapToolsView must already be bound in onAttachedToWindow, or this call throws.
        int newHeaderHeight = mapToolsView.getHeight();

        // onLayout calls this on every pass, so views are repositioned only when a bound actually
        // changes; otherwise mode 0 would snap the panels back on each layout.
        if (newBottomScroll != bottomScroll || headerHeight != newHeaderHeight) 
        {
        	bottomScroll = newBottomScroll;
        	headerHeight = newHeaderHeight;
            if (overviewStateMode == 0) 
            {
                // The scroller jumps straight to the bottom position and is finished at once, which
                // lets zoomToWorkout proceed.
                scroller.startScroll(0, 0, 0, (int) (newBottomScroll), 0);
                scroller.abortAnimation();
                // The header is pushed down by its own height and the details panel down to
                // bottomScroll.
                mapToolsView.setTranslationY(headerHeight);
                detailsView.setTranslationY(bottomScroll);
            }
        }
	}

    /**
     * Sets the map paddings for the given mode, leaving some space around the map.
     * */
    private void setOverviewLayoutMode(int mode){

        // Mode 0 reserves bottomScroll at the bottom so the route sits above the details panel,
        // while modes 2 and 3 reserve only the header height. Other modes, or a null map, leave
        // the previous padding unchanged.
        int dragOffset = dragThreshold;

        if (map != null) {

            switch (mode) {

                //See normal mode
                case 0:
                    paddingTop = dragOffset;
                    paddingBottom =  bottomScroll + dragOffset;
                    paddingLeft = dragOffset;
                    paddingRight = dragOffset;
                    break;
                //See map only and details modes
                case 2:
                case 3:
                    paddingTop = dragOffset;
                    paddingBottom =  headerHeight + dragOffset;
                    paddingLeft = dragOffset;
                    paddingRight = dragOffset;
                    break;
            }
        }

    }

	/**
	 * Sets gesture, list and zoom state for the current mode. Modes 3 and 4 leave the list and the
	 * zoom as they are, and mode 3 only updates padding.
	 */
	public final void applyOverviewState() 
    {
		switch (overviewStateMode) 
		{
            //See normal mode
            case 0:

                if(map != null)
                {
                    setAllGesturesEnabled(false);
                    setOverviewLayoutMode(0);
                    zoomToWorkout(false);
                }

                if(listView != null)
                {
                    listView.setEnabled(false);
                }
                break;

			// list only mode
			case 1:

				if (map != null)
                {
					setAllGesturesEnabled(false);
				}

				if(listView != null)
                {
					listView.setEnabled(true);
				}

				break;

			// map only mode
			case 2:

				if (map != null)
                {
					setAllGesturesEnabled(true);
                    setOverviewLayoutMode(2);
                    zoomToWorkout(true);
				}

				if(listView != null)
                {
					listView.setEnabled(false);
				}

				break;

            // details mode
            case 3:
                if (map != null)
                {
                    setAllGesturesEnabled(true);
                    setOverviewLayoutMode(3);
                }

                break;

			// osm mode
			case 4:

				if (map != null)
                {
					setAllGesturesEnabled(true);
                }
				break;

		}

        // Overlays always get the latest paddingBottom, even in modes that did not recompute it.
        if (map != null) {
            //Pass the bottom padding to the scroll offset overlays
            for (Overlay overlay : map.getOverlays()) {
                if (overlay instanceof ScrollOffsetOverlay) {
                    ScrollOffsetOverlay scrollOffsetOverlay = (ScrollOffsetOverlay) overlay;
                    scrollOffsetOverlay.offsetX = 0;
                    scrollOffsetOverlay.offsetY = paddingBottom;
                }
            }
        }

	}
	/**
	 * Toggles multi-touch on the map and sets every RouteOverlay's disabled flag to the same value
	 * as enabled.
	 */
	private void setAllGesturesEnabled(boolean enabled){

		if(map!=null) {			
			map.setMultiTouchControls(enabled);

            for(Overlay mapOverlay: map.getOverlays())
			{
            	if(mapOverlay instanceof RouteOverlay)
            	{
            		((RouteOverlay)mapOverlay).disabled = enabled;
            	}
			}
		}

	}
	@Override
	public View getMapViewContainer() {
		return mapViewContainer;
	}

	@Override
	public View getMapToolsView() {
		return mapToolsView;
	}

	@Override
	public View getDetailsView() {
		return detailsView;
	}

	@Override
	public int getTopScroll() {
		return topScroll;
	}

	@Override
	public int getBottomScroll() {
		return bottomScroll;
	}

	@Override
	public int getOverviewStateMode() {
		return overviewStateMode;
	}

	@Override
	public OverScroller getScroller() {
		return scroller;
	}

	@Override
	public int getLayoutHeight() {
		return getHeight();
	}

	@Override
	public TabLayout getTabLayout() {
		return tabLayout;
	}

	@Override
	public void setOverviewStateMode(int overviewStateMode) {
		this.overviewStateMode = overviewStateMode;
		applyOverviewState();
	}

	@Override
	public boolean getFirstYScrollevent() {
		return firstYScrollEvent;
	}

	@Override
	public void setFirstYScrollevent(boolean firstScrollEvent) {
		this.firstYScrollEvent = firstScrollEvent;
	}

	@Override
	public final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Children are expected in this order: map container (a ViewGroup), tools header, details
		// panel.
		mapViewContainer = (ViewGroup) getChildAt(0);
		mapToolsView = getChildAt(1);
		detailsView = getChildAt(2);
	}
	
    @Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) 
    {
    	// Outside modes 0 and 1 nothing is intercepted, so the children receive all touches.
    	switch(overviewStateMode)
    	{
    		case 0:
    		   return interceptDetector.onTouchEvent(ev);
            case 1:
    	       return interceptDetector.onTouchEvent(ev);
    	    default:
    	    	return false;
    	}
	}
	@Override
	public final boolean onTouchEvent(MotionEvent ev) 
	{
        return touchDetector.onTouchEvent(ev);
	}
	
	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b) 
    {
		super.onLayout(changed, l, t, r, b);

		// Positioning waits until exactly three children exist.
		if (getChildCount() != 3) 
        {
			return;
		}
        int layoutHeight = b - t;
		computeScrollBounds(layoutHeight);

		int height = Math.abs(layoutHeight);
		int width = Math.abs(r - l);
		// The map container starts below the tab strip: with tabs of 100 px and a height of 1000
		// px it covers y 100 to 1000. The other children keep the positions FrameLayout gave them.
		mapViewContainer.layout(0, tabLayoutHeight, width, height);
    }
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
	
	@Override
    public final void hideOverview()
    {
    	post(layoutRunnable);
    }

	/**
	 * Checks if we are viewing the list at the top.
	 * @return true if we are at the top of the view, false otherwise
	 */
	@Override
    public final boolean isMapVisible() 
    {
		// With no list this reports false.
		if (listView == null) 
		{
			return false;
		}
		if(listView.getChildCount()>0)
		{
			// At the top only when the first row is both the first position and flush with the
			// list's top edge.
			return listView.getChildAt(0).getTop() == 0 &&  listView.getFirstVisiblePosition() == 0;
		}
		else
		{
			// An empty list counts as being at the top.
			return listView != null && listView.getChildCount() == 0 ? true : false;
		}	
	}

    /**
     * Animates the transition from map only to map with workout details (= normal) mode.
     */
	public final void animateLayoutTransition() {

		float fromY = detailsView.getTranslationY();
		// Moves from wherever the panel is now, so a partially dragged panel still ends at
		// bottomScroll.
		final ObjectAnimator detailsYAnim = ObjectAnimator.ofFloat(detailsView, "translationY", fromY, bottomScroll);
		detailsYAnim.setDuration(300L);

		final ObjectAnimator headerViewAnim = ObjectAnimator.ofFloat(mapToolsView, "translationY", 0,  headerHeight);
		headerViewAnim.setDuration(300L);

		// The tab strip and map container get no explicit duration, so they use the animator
		// default.
		final ObjectAnimator mapToolbarAnim = ObjectAnimator.ofFloat(tabLayout, "translationY", 0);
		final ObjectAnimator viewAnim = ObjectAnimator.ofFloat(mapViewContainer, "translationY", 0);
		
		final AnimatorSet set = new AnimatorSet();
		set.addListener(new OverviewAnimatorListener(this,3));
		
		// Runs in sequence: tab strip, then map container, then header, then details panel.
		set.play(mapToolbarAnim).before(viewAnim);
		set.play(viewAnim).before(headerViewAnim);
		set.play(headerViewAnim).before(detailsYAnim);
	
		set.start();		
	}

	/**
	 * Zooms out the view to display the entire workout route.
	 * @param animate true if the map should be animated, false otherwise
	 */
	public final void zoomToWorkout(boolean animate) 
    {
        // computeScrollBounds aborts the scroller so that this check passes during the initial
        // layout.
        if(!scroller.isFinished())
        {
            return;
        }
		if (workoutHeader == null || map == null || mapViewContainer == null)
        {
			return;
		}
		else
		{
			// Returns without zooming when the workout's gps value is below 2.
			if (workoutHeader.gps < 2)
            {
				return;
			}
			setWorkoutBounds(map, animate );
		}	
	}

	/**
	 * Finds the zoom that fits the box into the map minus its padding and projects the full view
	 * at that zoom to get degrees per pixel. It then grows the box by each padding in degrees, so
	 * zooming to the grown box over the whole view leaves those margins free.
	 */
	private void setWorkoutBounds(MapView map, boolean animate)
	{
		final BoundingBox newBox =  workoutBounds;
		
		final int bottomPadding = paddingBottom;
		final int topPadding = paddingTop;
		final int leftPadding = paddingLeft;
		final int rightPadding = paddingRight;

		final int maxWidth = map.getWidth();
		final int maxHeight = map.getHeight();
		
		final double maxZoom = MapView.getTileSystem().getBoundingBoxZoom(newBox, maxWidth - (leftPadding + rightPadding), maxHeight - (topPadding + bottomPadding));
		// The centre latitude is the plain mean of the north and south edges.
		final double lat = (newBox.getLatNorth() + newBox.getLatSouth()) / 2.0;
		final double lng = newBox.getCenterLongitude();  //Longitude is the average of the east and west borders.

		final GeoPoint cameraPosition = new GeoPoint(lat, lng);
		Projection mapProjection = new Projection(maxZoom, maxWidth, maxHeight, cameraPosition, map.getMapOrientation(), map.isHorizontalMapRepetitionEnabled(), map.isVerticalMapRepetitionEnabled(), map.getMapCenterOffsetX(), map.getMapCenterOffsetY());

		GeoPoint topLeft = (GeoPoint) mapProjection.fromPixels(0, 0, null, false);
		GeoPoint lowerRight = (GeoPoint) mapProjection.fromPixels(maxWidth, maxHeight, null, false);

		// Negative, because latitude falls as pixel y grows, while the longitude step is positive.
		final double boundingBoxLatPerPixel = ((lowerRight.getLatitude() - topLeft.getLatitude()) / maxHeight);
		final double boundingBoxLonPerPixel = ((lowerRight.getLongitude() - topLeft.getLongitude()) / maxWidth);

		// With -0.0001 degrees per pixel and a 40 px top padding, north moves up by 0.004 degrees;
		// south moves down in the same way.
		double north= newBox.getLatNorth() - (topPadding * boundingBoxLatPerPixel);//subtract padding
		double east= newBox.getLonEast() + (rightPadding * boundingBoxLonPerPixel);//add padding
		double south= newBox.getLatSouth() + (bottomPadding * boundingBoxLatPerPixel);//add padding
		double west= newBox.getLonWest() - leftPadding * boundingBoxLonPerPixel;//subtract padding
		
		final BoundingBox b = new BoundingBox(north, east, south, west);		
        map.zoomToBoundingBox(b,animate);
    }

}

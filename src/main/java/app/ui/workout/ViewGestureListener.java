/*
 * Routes touch gestures for four kinds of host, picked by the mode fixed at construction: 0 and 1
 * take an OverviewHost, 2 a LockableViewPager and 3 a WorkoutFragmentViewPager. Each callback
 * switches on mode and reaches its host through a weak reference. Mode 0 drives the host's shared
 * OverScroller for vertical drags and flings. Mode 1 decides which scrolls and flings to claim and
 * animates the map overlay in on a tap. Modes 2 and 3 let gestures through unless the current page
 * is fullscreen.
 */
package app.ui.workout;

import app.chart.ChildFragment;
import app.pager.HeaderFragment;
import app.pager.PagerClickListener;
import app.pager.WorkoutFragment;
import app.ui.OverviewAnimatorListener;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.google.android.material.tabs.TabLayout;
import com.mivatec.fragments.workout.WorkoutFragmentViewPager;
import com.mivatec.utils.LockableViewPager;

import java.lang.ref.WeakReference;

public final class ViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Selects the branch in every callback: 0 and 1 come from the OverviewHost constructor, 2 and
     * 3 from the pager constructors.
     */
    public final int mode;

    /**
     * Held weakly so the listener does not keep its view alive; each callback casts the referent
     * back to the type that matches mode.
     */
    public final WeakReference viewRef;

    /**
     * Callers pass mode 0 or 1 here; both switch branches store the same reference.
     */
    public ViewGestureListener(final OverviewHost view, final int mode) {
        this.mode = mode;
        switch (mode) {
            case 0:
            case 1:
                viewRef = new WeakReference(view);
                break;
            default:
                viewRef = new WeakReference<>(view);
        }
    }

    public ViewGestureListener(final LockableViewPager view) {
        this.mode = 2;
        viewRef = new WeakReference<>(view);
    }

    public ViewGestureListener(final WorkoutFragmentViewPager view) {
        this.mode = 3;
        viewRef = new WeakReference<>(view);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        switch (mode) {
            case 0:
                super.onDown(e);
                OverScroller scroller = ((OverviewHost) viewRef.get()).getScroller();
                scroller.forceFinished(true);
                return true;
            case 1:
                ((OverviewHost) viewRef.get()).setFirstYScrollevent(true);
                return super.onDown(e);
            case 2:
            default:
                return super.onDown(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        switch (mode) {
            case 0:
                boolean dragging = false;
                OverviewHost host = (OverviewHost) viewRef.get();
                // Mode 0 only reacts to mostly vertical drags, and not while the overview state
                // mode is 2.
                if (host.getOverviewStateMode() != 2 && Math.abs(distanceY) > Math.abs(distanceX)) {
                    // Y scrolling
                    if (!host.getFirstYScrollevent()) { // handle second fire
                        OverviewHost host2 = (OverviewHost) viewRef.get();
                        OverScroller scroller = host2.getScroller();
                        int currY = scroller.getCurrY();
                        int bottomScroll = host2.getBottomScroll();
                        int topScroll = host2.getTopScroll();
                        if (!scroller.isFinished()) {
                            scroller.forceFinished(true);
                        }
                        // distanceY is positive when the finger moves up, so it is negated to get
                        // the scroller offset.
                        int delta = (int) -distanceY;
                        int next = currY + delta;
                        int dy;
                        // The step is clamped to the scroll range: with currY 100, distanceY -30
                        // and bottomScroll 120, next is 130 and dy becomes 30 - 10 = 20, stopping
                        // at 120. Below topScroll the step is dropped altogether.
                        if (next < topScroll) {
                            dy = 0;
                        } else if (next > bottomScroll) {
                            dy = delta - (next - bottomScroll);
                        } else {
                            dy = delta;
                        }
                        // A zero duration makes the scroller jump to the new position at once.
                        scroller.startScroll(0, currY, 0, dy, 0);
                        host2.hideOverview();
                    }
                    host.setFirstYScrollevent(false);
                    dragging = true;
                }

                if (dragging) {
                    return true;
                }
                break;
            case 1:
                OverviewHost overviewHost = (OverviewHost) viewRef.get();
                // In overview state 0 only vertical-dominant scrolls are claimed; in state 1 only
                // downward finger moves while the map is visible.
                final int mode = overviewHost.getOverviewStateMode();
                if (mode == 0) {
                    return Math.abs(distanceX) < Math.abs(distanceY);
                } else if (mode == 1) {
                    return overviewHost.isMapVisible() && distanceY < 0;
                }
                break;
            case 2:
                LockableViewPager pager = (LockableViewPager) viewRef.get();
                // A null current fragment counts as not fullscreen, so the scroll is claimed.
                ChildFragment fragment = pager.getCurrentFragment();
                boolean fullscreen = fragment != null && fragment.isFullscreen();
                return !fullscreen || Math.abs(distanceX) < Math.abs(distanceY);
            default:
                WorkoutFragmentViewPager workoutFragmentViewPager =
                        (WorkoutFragmentViewPager) viewRef.get();
                // On a fullscreen page only mostly vertical scrolls are claimed; otherwise every
                // scroll is.
                return !workoutFragmentViewPager.isCurrentFragmentFullscreen() ||
                        (Math.abs(distanceX) < Math.abs(distanceY));
        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (mode) {
            case 0:
                int newVelocity = ((OverviewHost) viewRef.get()).getOverviewStateMode();
                boolean newTop = false;
                // Overview state modes 0 and 1 run the scroller fling; state 2 leaves it to
                // others.
                if (newVelocity == 0 || newVelocity == 1) {
                    newTop = true;
                    OverviewHost host = (OverviewHost) this.viewRef.get();
                    OverScroller scroller = host.getScroller();
                    int currY = scroller.getCurrY();
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                    // The fling is bounded vertically by topScroll and bottomScroll and has no
                    // horizontal travel.
                    scroller.fling(0, currY, 0, (int) velocityY, 0, 0, host.getTopScroll(), host.getBottomScroll());
                    host.hideOverview();
                }
                return newTop;
            case 1:
                OverviewHost overviewHost = (OverviewHost) viewRef.get();
                final int mode = overviewHost.getOverviewStateMode();
                // Mode 1 claims flings in overview states 0 and 1 without doing anything else.
                if (mode == 1 ||
                        mode == 0) {
                    return true;
                }
                break;
            case 2:
                LockableViewPager pager = (LockableViewPager) viewRef.get();
                ChildFragment fragment = pager.getCurrentFragment();
                boolean fullscreen = fragment != null && fragment.isFullscreen();
                // Flings pass through unless the current page reports fullscreen.
                return !fullscreen;
            default:
                WorkoutFragmentViewPager workoutFragmentViewPager =
                        (WorkoutFragmentViewPager) viewRef.get();
                return !workoutFragmentViewPager.isCurrentFragmentFullscreen();
        }

        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        switch (mode) {
            case 0:
            default:
                return super.onSingleTapConfirmed(e);
            case 1:
                super.onSingleTapConfirmed(e);
                OverviewHost overviewHost = (OverviewHost) viewRef.get();

                // Taps above topScroll or below bottomScroll return false.
                if (e.getY() < overviewHost.getTopScroll() ||
                        e.getY() > overviewHost.getBottomScroll()) {
                    // click outside scrolling area is not handled
                    return false;
                }

                final int messageHeight = overviewHost.getLayoutHeight();
                final int bottomControlBarHeight = overviewHost.getTabLayout().getHeight();
                // The details view moves down by the layout height plus the tab bar height,
                // pushing it off the visible area.
                final int detailsTransY = messageHeight + bottomControlBarHeight;

                final int mode = overviewHost.getOverviewStateMode();
                View mapToolsView = overviewHost.getMapToolsView();
                View detailsView = overviewHost.getDetailsView();
                View mapView = overviewHost.getMapViewContainer();
                TabLayout tabs = overviewHost.getTabLayout();
                // The animation runs only when the first tab is selected and the overview state
                // mode is 0; any other tap in range is still consumed.
                if (tabs.getSelectedTabPosition() == 0) {
                    final int MAP_ANIM_DuRATION = 300;
                    final int tabBarHeight = tabs.getHeight();
                    if (mode == 0) {
                        final int mapToolsEndPos = 0;
                        final int mapTabsEndPos = (int) (-tabBarHeight);
                        mapToolsView.setVisibility(View.VISIBLE);

                        ObjectAnimator slideNoticeAndbannerView = ObjectAnimator
                                .ofFloat(detailsView, "translationY", detailsView.getTranslationY(), detailsTransY);
                        slideNoticeAndbannerView.setDuration(MAP_ANIM_DuRATION);

                        ObjectAnimator slideMapToolsView = ObjectAnimator
                                .ofFloat(mapToolsView, "translationY", mapToolsView.getHeight(), mapToolsEndPos);
                        slideMapToolsView.setDuration(MAP_ANIM_DuRATION);

                        ObjectAnimator slideTabsView = ObjectAnimator.
                                ofFloat(tabs, "translationY", mapTabsEndPos);
                        slideTabsView.setDuration(MAP_ANIM_DuRATION);

                        ObjectAnimator hideMapView = ObjectAnimator
                                .ofFloat(mapView, "translationY", mapTabsEndPos);
                        hideMapView.setDuration(MAP_ANIM_DuRATION);
                        AnimatorSet animatorSet = new AnimatorSet();
                        // The listener receives state 2, the state onScroll and onFling treat as
                        // not scrollable.
                        animatorSet.addListener(new OverviewAnimatorListener(overviewHost, 2));

                        // Sequence: details slide first, then map tools, then the tabs and map
                        // move up by the tab bar height together.
                        animatorSet.play(slideNoticeAndbannerView).before(slideMapToolsView);
                        animatorSet.play(slideMapToolsView).before(slideTabsView);
                        animatorSet.play(slideTabsView).with(hideMapView);
                        animatorSet.start();
                        return true;
                    }
                }
                return true;
            case 2:
                super.onSingleTapConfirmed(e);
                LockableViewPager pager = (LockableViewPager) viewRef.get();
                ChildFragment fragment = pager.getCurrentFragment();
                boolean fullscreen = fragment != null && fragment.isFullscreen();
                // On a non-fullscreen page the tap is consumed and true is returned; on a
                // fullscreen page it falls through to false.
                if (!fullscreen) {
                    pager.getOnClickListenerViewPager();
                    return true;
                }
                break;
            case 3:
                super.onSingleTapConfirmed(e);
                WorkoutFragmentViewPager workoutFragmentViewPager = (WorkoutFragmentViewPager) viewRef.get();
                if (!workoutFragmentViewPager.isCurrentFragmentFullscreen()) {
                    PagerClickListener listener = workoutFragmentViewPager
                            .getOnClickListenerViewPager();
                    if (listener != null) {
                        // The pager's click listener is cast to WorkoutFragment, so it must be one
                        // whenever it is set.
                        WorkoutFragment fragment1 = (WorkoutFragment) listener;
                        final HeaderFragment hf = fragment1.pager.getCurrentFragment();
                        // The enlarged flag copies the current header fragment, or resets to false
                        // when there is none.
                        if (hf != null) {
                            fragment1.setEnlarged(hf.isEnlarged());
                        } else {
                            fragment1.setEnlarged(false);
                        }
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}

package app.handlers;

import androidx.viewpager.widget.ViewPager;

import R2.IconRequest;
import R2.TransitionAdapter;

/**
 * Page transition adapter that ignores transition starts and passes only transition ends to the
 * base class.
 */
public final class PageChangeAdapter extends TransitionAdapter {

    public PageChangeAdapter(ViewPager viewPager) {
        super(viewPager);
    }

    @Override
    public void onTransitionStart(IconRequest iconRequest) {
        return;
    }

    @Override
    public void onTransitionEnd(IconRequest iconRequest) {
        super.onTransitionEnd(iconRequest);
    }
}

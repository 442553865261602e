package ui.splits;

import dispatch.TokenSource;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import menu.MenuModel;
import menu.PopupHelper;

import app.billing.model.Dispatcher;

/**
 * Mode 0 opens the split-distance menu; any other mode opens the sort menu.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int mode;

    public final SplitListFragment fragment;

    public ActionClickListener(SplitListFragment splitListFragment, int mode) {
        this.mode = mode;
        this.fragment = splitListFragment;
    }

    @Override
    public final void onClick(View view) {
        SplitListFragment splitListFragment = this.fragment;
        int i = this.mode;
        switch (i) {
            case 0:
                Context context = new ContextThemeWrapper(splitListFragment.activity, 2132017507);
                TokenSource popup = new TokenSource(context, view);
                MenuModel menu = (MenuModel) popup.menu;
                // Item ids are the distance options passed to getDistanceLabel. Id 5 is offered
                // only for long-range workouts, matching the option-5 branch in refreshSplits.
                if (splitListFragment.isLongRange) {
                    menu.add(1, 0, 0, splitListFragment.getDistanceLabel(0));
                    menu.add(1, 1, 1, splitListFragment.getDistanceLabel(1));
                    menu.add(1, 2, 1, splitListFragment.getDistanceLabel(2));
                    menu.add(1, 3, 1, splitListFragment.getDistanceLabel(3));
                    menu.add(1, 4, 1, splitListFragment.getDistanceLabel(4));
                    menu.add(1, 5, 1, splitListFragment.getDistanceLabel(5));
                } else {
                    menu.add(1, 0, 0, splitListFragment.getDistanceLabel(0));
                    menu.add(1, 1, 1, splitListFragment.getDistanceLabel(1));
                    menu.add(1, 2, 1, splitListFragment.getDistanceLabel(2));
                    menu.add(1, 3, 1, splitListFragment.getDistanceLabel(3));
                    menu.add(1, 4, 1, splitListFragment.getDistanceLabel(4));
                }
                popup.itemClickListener = new Dispatcher(splitListFragment, 27);
                PopupHelper helper = (PopupHelper) popup.popupHelper;
                // A popup that is already showing is not shown a second time.
                if (!helper.isShowing()) {
                    if (helper.anchor == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    helper.show(0, 0, false, false);
                }
                return;
            default:
                // Same popup theme as the distance menu.
                Context context2 = new ContextThemeWrapper(splitListFragment.activity, 2132017507);
                TokenSource popup2 = new TokenSource(context2, view);
                MenuModel menu2 = (MenuModel) popup2.menu;
                // Ids 0–3 are stored as sortOrder by MenuItemListener and read back in
                // refreshSplits.
                menu2.add(1, 0, 0, splitListFragment.getString(2131952257));
                menu2.add(1, 1, 1, splitListFragment.getString(2131952097));
                menu2.add(1, 2, 2, splitListFragment.getString(2131951787));
                menu2.add(1, 3, 3, splitListFragment.getString(2131952378));
                popup2.itemClickListener = new MenuItemListener(splitListFragment);
                PopupHelper helper2 = (PopupHelper) popup2.popupHelper;
                if (!helper2.isShowing()) {
                    if (helper2.anchor == null) {
                        throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                    }
                    helper2.show(0, 0, false, false);
                }
        }
    }
}

/*
 * Click handler shared by the split list's two buttons: mode 0 opens a popup of distance choices,
 * any other mode opens a popup of four sort choices. Item ids match the fragment's option indexes:
 * distance ids are what getDistanceLabel takes, sort ids are what refreshSplits reads as
 * sortOrder. Distance picks go to a Dispatcher and sort picks to MenuItemListener. The fragment's
 * fields are read at click time, so labels follow its current units and isLongRange flag.
 */
package ui.splits;

import androidx.appcompat.widget.PopupMenu;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;

import app.billing.model.Dispatcher;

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
                // The popup is themed through a wrapper around the fragment's activity, so the
                // theme applies to this menu without changing the activity.
                Context context = new ContextThemeWrapper(splitListFragment.activity, 2132017507);
                PopupMenu popup = new PopupMenu(context, view);
                Menu menu = popup.getMenu();
                // Long-range workouts get a sixth entry, id 5, which getDistanceLabel maps to a
                // string resource instead of a distance.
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
                popup.setOnMenuItemClickListener(new Dispatcher(splitListFragment, 27));
                popup.show();
                return;
            default:
                Context context2 = new ContextThemeWrapper(splitListFragment.activity, 2132017507);
                PopupMenu popup2 = new PopupMenu(context2, view);
                Menu menu2 = popup2.getMenu();
                // Item ids 0 to 3 become the fragment's sortOrder when picked.
                menu2.add(1, 0, 0, splitListFragment.getString(2131952257));
                menu2.add(1, 1, 1, splitListFragment.getString(2131952097));
                menu2.add(1, 2, 2, splitListFragment.getString(2131951787));
                menu2.add(1, 3, 3, splitListFragment.getString(2131952378));
                popup2.setOnMenuItemClickListener(new MenuItemListener(splitListFragment));
                popup2.show();
        }
    }
}

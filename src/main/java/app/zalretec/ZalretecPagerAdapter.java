/*
 * Supplies the two pages of the tabbed measurement screen, a chart page and the list page, and
 * finds an attached page again by its number. ZalretecTabsFragment fills titles and
 * fragmentManager right after construction. Both must be set before getCount, getPageTitle or
 * findPageFragment runs.
 */
package app.zalretec;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import refresh.Refreshable;

public final class ZalretecPagerAdapter extends FragmentPagerAdapter {
    /**
     * Its length is the page count. getItem builds real pages only for positions 0 and 1, and a
     * plain Fragment for any other position.
     */
    public String[] titles;

    @Override
    public final int getCount() {
        return titles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
         return titles[position];
    }

    @Override
    public final Fragment getItem(int position) {
      // Each page gets a "num" argument equal to its position, and findPageFragment compares that
      // number with getNum.
      Fragment fragment=null;

        int dataid = 1;
        Bundle args = new Bundle(1);
        args.putInt("DataHub", dataid);

        switch(position){
            case 0:

                fragment = new ZalreTecChartFragment();


                Bundle args0 = new Bundle();
                args0.putInt("num", 0);
                fragment.setArguments(args0);

                break;
            case 1:
                fragment = new ZalretecListFragment();


                Bundle args1 = new Bundle();
                args1.putInt("num", 1);
                fragment.setArguments(args1);


                break;

            default: fragment = new Fragment() ;
        }
        // Return fragment
        return fragment;
    }


    public FragmentManager fragmentManager;

    /**
     * Get the attached page fragment for the given page.
     * The page is matched by its page number.
     *
     * @param num the 0, 1 number of the page
     *
     * @return the matching fragment, or null if none is attached
     */
    public final Fragment findPageFragment(int num) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment current: fragments) {
                // Fragments that do not implement Refreshable are skipped, and the first one whose
                // getNum equals num is returned.
                if (current instanceof Refreshable) {
                    Refreshable currentRefreshable = (Refreshable) current;
                    if (currentRefreshable.getNum() == num) {
                        return current;
                    }
                }
            }
        }
        return null;
    }

    public ZalretecPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}

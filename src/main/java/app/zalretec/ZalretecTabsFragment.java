/*
 * Hosts the measurement screen: a TabLayout and ViewPager over ZalretecPagerAdapter, an add
 * button, a WebView, and progress, empty and error layouts. onCreate builds the pager adapter on
 * the child fragment manager. onCreateView finds the views and starts an AsyncActionTask whose
 * result goes to a ResultForwarder holding this fragment. Options menu creation and item clicks
 * are forwarded to the page the pager currently shows, found through findPageFragment.
 */
package app.zalretec;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mivatec.R;
import com.mivatec.activity.ZalretecEditorActivity;
import com.mivatec.activity.MainActivity;

import app.health.service.AppContextHelper;
import androidx.core.content.ContextCompat;
import app.oauth.ResultForwarder;
import app.task.AsyncActionTask;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import core.AppContext;
import core.AppContext2;

public class ZalretecTabsFragment extends Fragment implements View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;
    public ZalretecPagerAdapter pagerAdapter;
    public FloatingActionButton fab;
    public WebView webView;

    public RelativeLayout progressLayout;
    public RelativeLayout emptyLayout;
    public RelativeLayout errorLayout;
    public AppContextHelper loader;
    /**
     * Read back from the saved state under the key that onSaveInstanceState writes; without saved
     * state it is 0.
     */
    public int historyIndex;

    /**
     * onCreateOptionsMenu adds page and chart items only while this is true; it starts as false.
     */
    public boolean menuReady = false;

    /**
     * The add button opens the editor with request code 1.
     */
    @Override
    public final void onClick(View view) {

        if (view.getId() == R.id.fabaddmeasure) {
            Intent intent = new Intent(getActivity(), ZalretecEditorActivity.class);
            this.startActivityForResult(intent, 1);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ZalretecPagerAdapter pagerAdapter;
        String[] titles = new String[2];
        Context mContext = this.getActivity();
        // The child fragment manager is both the adapter's base and the one findPageFragment
        // scans, so pages are searched among this fragment's children.
        FragmentManager fragmentManager = getChildFragmentManager();
        pagerAdapter = new ZalretecPagerAdapter(fragmentManager);
        pagerAdapter.fragmentManager = fragmentManager;
        titles[0]=mContext.getResources().getString(R.string.chart);
        titles[1]=mContext.getResources().getString(R.string.data);

        pagerAdapter.titles=titles;
        this.pagerAdapter = pagerAdapter;

        loader = new AppContextHelper(getContext());
        setHasOptionsMenu(true);
    }


    /**
     * The current page's menu goes first because the list page clears the menu before inflating;
     * adding the chart items afterwards keeps them from being cleared. While menuReady is false,
     * the menu stays empty.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        if ( menuReady == true) {

        if (viewPager != null) {
            if (pagerAdapter != null) {
                int currentFragmentId = viewPager.getCurrentItem();
                Fragment currentFragment = pagerAdapter.findPageFragment(currentFragmentId);
                if (currentFragment != null) {
                    currentFragment.onCreateOptionsMenu(menu, inflater);
                }

                inflater.inflate(R.menu.bodymeasurechart_menu, menu);
            }
        }

        }
        super.onCreateOptionsMenu(menu, inflater);
    }




    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_bodymeasuretabs, container, false);

        this.fab = (FloatingActionButton) view.findViewById(R.id.fabaddmeasure);
        this.fab.setOnClickListener(this);
        this.fab.setVisibility(View.INVISIBLE);

        this.tabLayout = (TabLayout) view.findViewById(R.id.tabscontainer);
        this.viewPager = (ViewPager) view.findViewById(R.id.viewport);
        this.webView = (WebView) view.findViewById(R.id.chart);
        webView.setBackgroundColor(ContextCompat.getColor(this.getActivity(),R.color.defaultBackground));

        // Only the progress layout starts visible; the empty and error layouts start hidden.
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_circular);
        progressLayout.setVisibility(View.VISIBLE);
        emptyLayout= (RelativeLayout) view.findViewById(R.id.emptyview);
        emptyLayout.setVisibility(View.INVISIBLE);

        errorLayout= (RelativeLayout) view.findViewById(R.id.layout_error);
        errorLayout.setVisibility(View.INVISIBLE);

        if (savedInstanceState != null) {
            // Restore last state for checked position.
            historyIndex = savedInstanceState.getInt("CURRENT_HISTORY_FRAGMENT_KEY", 0);
        } else {
            historyIndex = 0;
        }

        // The task starts on every view creation and uses the loader built in onCreate.
        new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(),new ResultForwarder(this), loader,
                1).start();


        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * The superclass gets the first chance. Otherwise the item goes to the current page, and false
     * is returned only when no page fragment is found.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

            if ((viewPager != null) && (pagerAdapter != null)) {
                int currentFragmentId = viewPager.getCurrentItem();
                Fragment currentFragment = pagerAdapter.findPageFragment(currentFragmentId);
                if (currentFragment != null) {
                    return currentFragment.onOptionsItemSelected(item);
                }
            }


        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        final float scale = getResources().getDisplayMetrics().density;
        // Only a MainActivity host has its app bar animator cleared, here and again in onStart.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).clearAppBarStateAnimator();
        }

    }

    /**
     * Saves the pager's current item, which onCreateView reads back into historyIndex.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //Save the current state
        outState.putInt("CURRENT_HISTORY_FRAGMENT_KEY", viewPager.getCurrentItem());
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The cast throws if the host is not a AppCompatActivity; the null check only covers a detached
        // fragment.
        final AppCompatActivity hostActivity = (AppCompatActivity) this.getActivity();
        if (hostActivity != null) {
            if (hostActivity instanceof MainActivity) {
                final float scale = hostActivity.getResources().getDisplayMetrics().density;
                ((MainActivity) hostActivity).clearAppBarStateAnimator();
            }
            // The title is set only when the activity has a support action bar.
            ActionBar actionBar = hostActivity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(2131951696);
            }
        }
    }
}

/*
 * Lists badge rows whose deleted column equals "0", newest date first, in a RecyclerView backed by
 * BadgeListAdapter, and shows an empty view when no rows come back. onCreateView finds the views,
 * onActivityCreated attaches the adapter, and each onResume starts or restarts the cursor loader.
 * Each loaded cursor is swapped into the adapter, and the empty view is toggled to match it.
 */
package com.mivatec.fragments.badge;

import goals.BadgeListAdapter;

import app.chart.UnitFormatter;

import pager.PageNumbered;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

public class BadgesListFragment extends Fragment implements LoaderManager.LoaderCallbacks, PageNumbered {
    /**
     * Single argument for the "deleted=?" selection in onCreateLoader.
     */
    public static final String[] SELECTION_ARGS = new String[]{"0"};
    public RelativeLayout emptyView;
    public RecyclerView recyclerView;
    public BadgeListAdapter adapter;

    @Override
    public final int getPageNumber() {
        // Needs arguments to have been set; a missing "num" key gives page 0.
        return getArguments().getInt("num", 0);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle b) {
        View rootView = inf.inflate(R.layout.goals_fragment, container, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(2131361984);
        this.recyclerView.setHasFixedSize(true);
        getActivity();
        // Vertical list, not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
        this.emptyView = (RelativeLayout) rootView.findViewById(R.id.empty_view);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity a = getActivity();
        // This fragment becomes the adapter's listener.
        this.adapter = new BadgeListAdapter(1);
        this.adapter.unitFormatter = new UnitFormatter(a);
        this.adapter.listener = this;
        this.recyclerView.setAdapter(this.adapter);
    }

    public void onResume() {
        super.onResume();
        // Uses loader id -1. A missing or reset loader is initialised, otherwise it is restarted,
        // so the list is queried again on every resume.
        Loader loaderObj = getLoaderManager().getLoader(-1);
        if (loaderObj == null || loaderObj.isReset()) {
            getLoaderManager().initLoader(-1, null, this);
        } else {
            getLoaderManager().restartLoader(-1, null, this);
        }
    }

    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public Loader onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MatDbProvider.badgesUri, null, "deleted=?", SELECTION_ARGS, "date desc");
    }

    public void onLoadFinished(Loader cl, Object data) {
        Cursor c = (Cursor) data;
        this.adapter.swapCursor(c);
        // Both a null cursor and a cursor with zero rows show the empty view.
        if (c == null || c.getCount() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    public void onLoaderReset(Loader loader) {
        // Swapping in null stops the adapter from reading a cursor the loader is about to release.
        this.adapter.swapCursor(null);
    }
}

/*
 * Shows plan history rows from the plans content provider in a RecyclerView, filled by a
 * CursorLoader with id 1. A stored boolean preference decides whether status 3 rows are shown
 * along with status 2 ones, and the options menu checkbox flips it and reloads. Views are bound in
 * onCreateView and the adapter is created in onActivityCreated. Every onResume starts a load, and
 * onLoadFinished attaches the adapter and shows the empty view when no rows come back.
 */
package com.mivatec.fragments.plans;

import app.planhistory.PlanHistoryAdapter;

import app.chart.UnitFormatter;

import androidx.loader.app.LoaderManager.LoaderCallbacks;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import pager.PageNumbered;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

public class PlanHistoryFragment extends Fragment implements PageNumbered, LoaderCallbacks {

    public Context context;
    public SharedPreferences preferences;

	public RecyclerView recyclerView;
    public PlanHistoryAdapter adapter;
    public RelativeLayout emptyView;
    public ProgressBar progressBar;
	
	@Override
	public final int getPageNumber() {
        // Reads "num" from the fragment arguments and falls back to 0; arguments must have been
        // set.
        return getArguments().getInt("num", 0);
    }

	public final void reloadPlans() {

        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.INVISIBLE);

		// A live loader is restarted so it queries again with the current selection; otherwise one
		// is created.
		Loader loader = getLoaderManager().getLoader(1);
		
         if (loader != null && !loader.isReset()) {
             getLoaderManager().restartLoader(1, null, this);
         } else {
             getLoaderManager().initLoader(1, null, this);
         }
	}
	
	 @Override
	    public final void onActivityCreated(Bundle savedInstanceState) 
	    {
	        super.onActivityCreated(savedInstanceState);
	        final FragmentActivity activity = getActivity();

            // Created here, after the views exist; onLoadFinished depends on it being set.
            adapter = new PlanHistoryAdapter();
			adapter.dateFormatter = new UnitFormatter(activity);
	    }
	 
	  @Override
	    public final void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);    
	        setHasOptionsMenu(true);

	        context = getContext();

            preferences = PreferenceManager.getDefaultSharedPreferences(context);

	    }
	  
	    @Override
	    public final Loader onCreateLoader(int id, Bundle args) 
	    {        
            String[] selectionargs;
            String selection;

            // also show stopped plans
            if(preferences.getBoolean("PLANHISTORY_SHOWSTOPPED_SETTINGS_KEY", false)) {

                // With the preference on, this becomes "status=? OR status=?" with the values "2"
                // and "3".
                selectionargs = new String[]{Integer.toString(2), Integer.toString(3)};
                selection = "status=? OR status=?";
            }
            else {
                selectionargs = new String[]{Integer.toString(2)};
                selection = "status=?";
            }

	    	// Sorted by descending _id, so the highest ids come first.
	    	return new CursorLoader(context,
                    MatDbProvider.plansUri,null,
                    selection,
                    selectionargs,"_id desc" );
	    }
	    @Override
	    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	    {
	    	// Cleared before inflating so that earlier items do not stay in the menu.
	    	menu.clear();
	    	// Inflate the menu; this adds items to the action bar if it is present.
	        inflater.inflate(R.menu.plan_history_menu, menu);
	        super.onCreateOptionsMenu(menu, inflater);

            boolean showstopped = preferences.getBoolean("PLANHISTORY_SHOWSTOPPED_SETTINGS_KEY",false);
            MenuItem item = menu.findItem(R.id.menu_toggle_showstopped);
            // The checkbox mirrors the stored preference each time the menu is built.
            item.setChecked(showstopped);
	    }

		@Override
		public final View onCreateView(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) 
		{
			final View v = inflater.inflate(R.layout.fragment_plan_history, container, false);
			
			recyclerView = (RecyclerView) v.findViewById(R.id.my_recycler_view);

			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);

			// use a linear layout manager
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			recyclerView.setLayoutManager(mLayoutManager);

			emptyView = (RelativeLayout) v.findViewById(R.id.list_empty);
			progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
			emptyView.setVisibility(View.INVISIBLE);

			return v;
		}

	    @Override
	    public final void onDestroy() 
	    {
	    	super.onDestroy();
	    }

		@Override
	    public final void onLoadFinished(Loader loader, Object data)
		{
            // Swap the new cursor in.
            Cursor cursor = (Cursor) data;
            // The adapter is attached only once data arrives and is set again on every load.
            recyclerView.setAdapter(adapter);

		    adapter.changeCursor(cursor);

            // Zero rows shows the empty view; any rows hide it.
            if(cursor.getCount()>0) {
                emptyView.setVisibility(View.INVISIBLE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.INVISIBLE);

		}

		@Override
		public final void onLoaderReset(Loader loader) 
		{
			adapter.changeCursor(null);	
		}
		

		@Override
	    public final boolean onOptionsItemSelected(MenuItem item) 
		{
			// The superclass result is returned even when the toggle is handled here.
			boolean handled = super.onOptionsItemSelected(item);

            if (item.getItemId() == R.id.menu_toggle_showstopped) {
                boolean checked = item.isChecked();
                // Checkable menu items do not change state on their own, so the mark is flipped by
                // hand.
                item.setChecked(!checked);

                SharedPreferences.Editor editor = preferences.edit();
                // Stored before reloadPlans so that onCreateLoader reads the new value.
                editor.putBoolean("PLANHISTORY_SHOWSTOPPED_SETTINGS_KEY", !checked);
                editor.apply();

                reloadPlans();
            }
	    	
	    	return handled;
	    }
		
		@Override
	    public final void onPause() 
	    {
	    	super.onPause();
	    }
		
		@Override
	    public final void onResume() 
	    {
	    	super.onResume();
	    	// Reloads on every resume so that changes made elsewhere show up.
	    	reloadPlans();
	    }
		@Override
	    public final void onStart() 
	    {
	    	 super.onStart();
             // onCreateView has already run by this point, so both views exist; the progress bar
             // shows until onLoadFinished hides it.
             progressBar.setVisibility(View.VISIBLE);
             emptyView.setVisibility(View.INVISIBLE);

	    }
		@Override
	    public final void onStop() 
	    {
	    	super.onStop();
	    }
}

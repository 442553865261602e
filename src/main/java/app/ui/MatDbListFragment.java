/*
 * Lists installed goals of one type from the goal content provider in a RecyclerView, loaded in
 * the background with a CursorLoader. onCreate builds the broadcast relay, onCreateView finds the
 * list, empty, content and progress views, and onActivityCreated starts or restarts the loader and
 * attaches the adapter. onStart registers the relay and shows only the progress bar;
 * onLoadFinished then hands the cursor to the adapter and shows either the content or the empty
 * view by row count. onStop unregisters the relay, and onLoaderReset clears the adapter's cursor.
 */
package app.ui;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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

import app.goals.GoalListAdapter;
import app.tracking.BroadcastRelay;

public class MatDbListFragment extends Fragment implements LoaderManager.LoaderCallbacks {
   /**
    * Columns requested for each goal row.
    */
   public static final String[] PROJECTION = new String[]{"_id", "image", "title", "type", "xml"};
   /**
    * Bound in order to the two placeholders of the selection: type 8 and a deleted value of 1.
    */
   public static final String[] SELECTION_ARGS = new String[]{"8", "1"};
   public ProgressBar progressBar;
   public LinearLayout contentView;
   public RelativeLayout emptyView;
   public RecyclerView recyclerView;
   public GoalListAdapter adapter;
   public FragmentActivity host;
   public BroadcastRelay syncHelper;

   @Override
   public final void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      // Loader id -1 is the only loader this fragment uses.
      Loader loaderResult = this.getLoaderManager().getLoader(-1);
      // Reconnects to an existing, non-reset loader with restartLoader, for example after a configuration
      // change; otherwise initLoader starts it.
      if (loaderResult != null && !loaderResult.isReset()) {
         this.getLoaderManager().restartLoader(-1, null, this);
      } else {
         this.getLoaderManager().initLoader(-1, null, this);
      }

      FragmentActivity activity = this.getActivity();
      // The adapter is created in mode 0 and given the activity and this fragment before being
      // attached.
      GoalListAdapter goalListAdapter = new GoalListAdapter(0);
      goalListAdapter.context = activity;
      goalListAdapter.fragment = this;
      this.adapter = goalListAdapter;
      this.recyclerView.setAdapter(goalListAdapter);
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.host = this.getActivity();
      BroadcastRelay relay = new BroadcastRelay(this.getActivity().getApplicationContext(), null);
      this.syncHelper = relay;
   }

   @Override
   public final Loader onCreateLoader(int i, Bundle query) {
      FragmentActivity activity = this.getActivity();
      Uri goalInstalledUri = MatDbProvider.goalInstalledUri;
      String[] projection = PROJECTION;
      // The IS NULL branch is needed because in SQL a NULL deleted value makes deleted!=? unknown,
      // which would otherwise drop those rows.
      String selection = "(type=?) AND (deleted!=? OR deleted IS NULL )";
      // A null sort order leaves row order to the provider.
      return new CursorLoader(activity, goalInstalledUri, projection, selection, SELECTION_ARGS, null);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(R.layout.installed_listfragment_v7, container, false);
      RecyclerView list = (RecyclerView)view.findViewById(R.id.recyclerview);
      this.recyclerView = list;
      // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
      // change.
      list.setHasFixedSize(true);
      this.getActivity();
      // 1 is LinearLayoutManager.VERTICAL, with the layout not reversed.
      int orientation = 1;
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity(), orientation, false);
      this.recyclerView.setLayoutManager(linearLayoutManager);
      RelativeLayout empty = (RelativeLayout)view.findViewById(R.id.emptyView);
      this.emptyView = empty;
      this.contentView = (LinearLayout)view.findViewById(R.id.contentView);
      ProgressBar progress = (ProgressBar)view.findViewById(R.id.progressbar);
      this.progressBar = progress;
      return view;
   }

   @Override
   public final void onLoadFinished(Loader loader, Object data) {
      Cursor cursor = (Cursor)data;
      // A null cursor reaches the adapter too, and the empty view is then shown below.
      this.adapter.changeCursor(cursor);
      this.recyclerView.setVisibility(View.VISIBLE);
      this.progressBar.setVisibility(View.INVISIBLE);
      // Content appears only for a cursor with at least one row; a null or empty cursor shows the
      // empty view.
      if (cursor != null && cursor.getCount() > 0) {
         this.emptyView.setVisibility(View.GONE);
         this.contentView.setVisibility(View.VISIBLE);
      } else {
         this.emptyView.setVisibility(View.VISIBLE);
         this.contentView.setVisibility(View.GONE);
      }
   }

   @Override
   public final void onLoaderReset(Loader loader) {
      // Releases the adapter's hold on the old cursor when the loader is reset.
      this.adapter.changeCursor(null);
   }

   @Override
   public final void onPause() {
      super.onPause();
   }

   @Override
   public final void onResume() {
      super.onResume();
   }

   @Override
   public final void onSaveInstanceState(Bundle bundle) {
      super.onSaveInstanceState(bundle);
   }

   @Override
   public final void onStart() {
      super.onStart();
      // Registered here and unregistered in onStop, so the relay only listens while the fragment
      // is started.
      this.syncHelper.register();
      // Every view but the progress bar stays hidden until onLoadFinished decides what to show.
      this.recyclerView.setVisibility(View.INVISIBLE);
      this.emptyView.setVisibility(View.INVISIBLE);
      this.contentView.setVisibility(View.INVISIBLE);
      this.progressBar.setVisibility(View.VISIBLE);
   }

   @Override
   public final void onStop() {
      super.onStop();
      this.syncHelper.unregister();
   }
}

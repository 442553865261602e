/*
 * Loads goal rows from the content provider and lists them in a RecyclerView, showing a progress
 * spinner until the data arrives and then either the list container or an empty placeholder. The
 * lifecycle sets the order: onCreate builds the BroadcastRelay, onCreateView finds the views,
 * onActivityCreated starts loader -1 and builds the adapter, onStart shows the spinner and
 * registers the relay, and onLoadFinished picks the views to show. onStop unregisters the relay
 * and onDestroy detaches it; of the ModeListener callbacks only onCountChanged keeps a value.
 */
package app.ui;

import app.chart.UnitFormatter;
import app.goals.GoalListAdapter;
import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.tracking.BroadcastRelay;
import app.tracking.ModeListener;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;

public class ActivityListFragment extends Fragment
        implements LoaderCallbacks, ModeListener {
    /**
     * The trailing numbers are each column's index in the returned cursor, so reordering this
     * array changes those indexes.
     */
    public static final String[] PROJECTION = {
            "_id",
            "image",  //1
            "title",  //2
            "type",   //3
            "xml",    //4
    };

    /**
     * Bound in order to the two placeholders in the selection built by onCreateLoader: the first
     * to type, the second to deleted.
     */
    public static final String[] SELECTION_ARGS = {
            "9",
            "1",                            // deleted
    };

    public RecyclerView recyclerView;
    public RelativeLayout emptyView;
    public ProgressBar progressBar;
    public LinearLayout emptyContainer;
    public GoalListAdapter adapter;
    public int mode;
    public BroadcastRelay helper;

    public ActivityListFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If loader -1 already exists and is not reset, restartLoader throws away its old data and
        // queries again; otherwise initLoader creates it with this fragment as the callbacks.
        final Loader loader = getLoaderManager().getLoader(-1);
        if (loader != null && !loader.isReset()) {
            this.getLoaderManager().restartLoader(-1, null, this);
        } else {
            this.getLoaderManager().initLoader(-1, null, this);
        }
        final FragmentActivity activity = this.getActivity();
        // onLoadFinished and onLoaderReset both dereference this.adapter, so it has to be assigned
        // before a cursor is delivered.
        final GoalListAdapter adapter = new GoalListAdapter(0);
        adapter.context = activity;
        adapter.fragment = this;
        adapter.formatter = new UnitFormatter(activity);
        this.adapter = adapter;
        this.recyclerView.setAdapter(adapter);
    }

    @Override
    public final void setActive(boolean b) {

    }

    @Override
    public final void onCountChanged(int n) {
        mode = n;
    }

    @Override
    public final void onModeChanged(int n) {

    }

    @Override
    public final void onFinished() {

    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The relay gets the application context and this fragment as its preferenceListener;
        // onDestroy clears both, so the relay is only used between onCreate and onDestroy.
        helper = new BroadcastRelay(
                this.getActivity().getApplicationContext(), null);
        this.helper.preferenceListener = this;
    }

    @Override
    public final Loader onCreateLoader(int n, Bundle bundle) {
        // The OR deleted IS NULL clause is needed because in SQL a NULL compared with != gives
        // NULL rather than true, so rows without a deleted value would otherwise be dropped; no
        // sort order is passed.
        return new CursorLoader(this.getActivity(), MatDbProvider.goalInstalledUri,
                PROJECTION, "(type=?) AND (deleted!=? OR deleted IS NULL )",
                SELECTION_ARGS, null);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater,
                                   ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        final View root = layoutInflater.inflate(
                R.layout.goals_list, viewGroup, false);
        this.recyclerView = (RecyclerView) root.findViewById(R.id.list);
        this.recyclerView.setHasFixedSize(true);
        this.getActivity();
        // Orientation 1 is LinearLayoutManager.VERTICAL, and the list is not reversed.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity(), 1, false));
        this.emptyView = (RelativeLayout) root.findViewById(R.id.empty_view);
        this.emptyContainer = (LinearLayout) root.findViewById(R.id.embed_view);
        this.progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.helper.preferenceListener = null;
        this.helper = null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object o) {
        // The raw LoaderCallbacks hand the data over as an Object; it may be null, which the check
        // below treats the same as zero rows, showing emptyView and hiding emptyContainer.
        final Cursor cursor = (Cursor) o;
        this.adapter.changeCursor(cursor);
        this.progressBar.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.VISIBLE);
        if (cursor != null && cursor.getCount() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.emptyContainer.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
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
        // Everything except the spinner stays hidden until onLoadFinished decides what to show;
        // register here is paired with unregister in onStop.
        this.progressBar.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.INVISIBLE);
        this.emptyView.setVisibility(View.INVISIBLE);
        this.emptyContainer.setVisibility(View.INVISIBLE);
        this.helper.register();
        this.helper.applyStoredIntSetting();
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.helper.unregister();
    }

}

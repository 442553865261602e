/*
 * Shows either the active plan's progress or a list of plan offers, driven by a chain of cursor
 * loaders. onResume starts loader 1, which reads the plans with status 1. If a plan exists, its
 * uuid feeds loader 2 (the plan's goals, shown in historyAdapter); when that finishes it starts
 * loader 3 (the progress stats that fill the header). Otherwise loader 4 loads the active offers
 * into offerAdapter. The result of loader 1 also sets hasPlans, which shows or hides the delete
 * menu item. The spinner stays up until loader 3 or loader 4 finishes.
 */
package app.planhistory;

import androidx.appcompat.app.AlertDialog;
import app.chart.PremiumManager;
import app.chart.StateListener;
import app.chart.UnitFormatter;
import app.dialogs.ActionClickListener;
import app.goals.GoalListAdapter;
import app.log.AppUtils;
import app.log.DateUtils;
import app.tracking.BroadcastRelay;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.PlanHistoryActivity;
import com.mivatec.services.dataservice.DataWorker;

import java.util.Calendar;

import refresh.Refreshable;

public class PlanOverviewFragment extends Fragment implements LoaderManager.LoaderCallbacks, Refreshable, StateListener {
	
	/**
	 * Value getNum returns when the "num" argument is absent.
	 */
	public static final int NONE = 0;
	
	// Adapters
	public PlanOfferAdapter offerAdapter;
	/**
	 * Built in onActivityCreated and attached to the list when loader 2 finishes.
	 */
	public GoalListAdapter historyAdapter;
	
	// Menu
	public Menu menu;
	public ProgressBar progressBar;
	public LinearLayout contentLayout;
	
	// Header
	public RelativeLayout emptyLayout;
	public View headerLayout;
	public ImageView headerImage;
	public TextView dateRangeView;
	public TextView totalView;
	public TextView doneView;
	public TextView lostView;
	public RecyclerView recyclerView;
	
	// Data
	public PlanProgress planStats;
	public UnitFormatter dateFormatter;
	public PremiumManager dataObserver;
	public Context activityContext;
	public BroadcastRelay syncHelper;
	/**
	 * Set by each loader 1 result and applied to the delete item by updateOptionsMenu.
	 */
	public boolean hasPlans;
	/**
	 * Column 1 of the newest active plan; it is a selection argument for loaders 2 and 3, so those
	 * run only after loader 1 has found a plan.
	 */
	public String planUuid;
	
	public PlanOverviewFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_plan_overview, container, false);
		
		recyclerView = view.findViewById(R.id.recycler_view);
		// Use this setting to improve performance if you know that changes
		// in content do not change the layout size of the RecyclerView
		recyclerView.setHasFixedSize(true);

		// Use a linear layout manager by default
		getActivity();
		// Orientation 1 is LinearLayoutManager.VERTICAL, and the layout is not reversed.
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), 1, false);
		recyclerView.setLayoutManager(layoutManager);
		
		// Header
		headerLayout = view.findViewById(R.id.header);
		headerImage = view.findViewById(R.id.image_view);
		dateRangeView = view.findViewById(R.id.date);
		totalView = view.findViewById(R.id.total_trainings);
		doneView = view.findViewById(R.id.done_trainings);
		lostView = view.findViewById(R.id.lost_trainings);
		
		// Loading progress
		emptyLayout = view.findViewById(R.id.empty_layout);
		progressBar = view.findViewById(R.id.progress_bar);
		contentLayout = view.findViewById(R.id.content_layout);

		// Hide the header by default.
		headerLayout.setVisibility(View.GONE);
		return view;
	}

	@Override
	public final void onStart() {
		super.onStart();
		
		// Synchronize content between external changes.
		syncHelper.register();
		
		// User feedback.
		progressBar.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		// offerAdapter already exists because onActivityCreated runs before onStart. Clearing the
		// field in onStop makes offer clicks do nothing while the fragment is stopped.
		offerAdapter.fragment = this;
	}
	
	@Override
	public final void onStop() {
		super.onStop();
		syncHelper.unregister();
		offerAdapter.fragment = null;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Context activity = this.getActivity();
		
		// Adapters
		offerAdapter = new PlanOfferAdapter();
		// The adapter keeps the application context rather than the activity.
		offerAdapter.context = activity.getApplicationContext();
		
		FragmentActivity fragmentActivity = this.getActivity();
		historyAdapter = new GoalListAdapter(1);
		historyAdapter.context = fragmentActivity;
		historyAdapter.formatter = new UnitFormatter(fragmentActivity);
		historyAdapter.fragment = this;

		// Start the data worker
		final Context context = this.getContext();
		if (context != null) {
			String[] dummy = new String[1];
			dummy[0] = "dat";
			// Queues background data work with a one-element argument array and no further data,
			// whenever a context is available.
			DataWorker.enqueueDataWork(context, dummy, null);
		}
	}

	@Override
	public final void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setHasOptionsMenu(true);
		this.activityContext = getContext();
		this.dateFormatter = new UnitFormatter(activityContext);
		// Uses the application context; onDestroy drops this reference again.
		syncHelper = new BroadcastRelay(this.getActivity().getApplicationContext(), null);
		this.dataObserver = new PremiumManager(activityContext);
	}
	
	@Override
	public final Loader onCreateLoader(int id, Bundle bndl) {
		// Unknown loader ids return null.
		CursorLoader result = null;
		
		String where;
		String[] args;
		String[] projection;
		switch(id) {
			case 1:
				Uri uri = MatDbProvider.plansUri;
				projection = null;
				where = "status=?";
				// Only plans with status 1 are loaded, newest _id first, so onLoadFinished takes
				// the first row as the current plan.
				String status = Integer.toString(1);
				args = new String[1];
				args[0] = status;
				String sortOrder = "_id desc";
				result = new CursorLoader(activityContext, uri, projection, where, args, sortOrder);
				break;
				
			case 2:
				uri = MatDbProvider.goalInstalledUri;
				// A correlated subquery counts each goal's non-deleted workouts; it comes as an
				// extra column after all goal columns.
				String trained = "( Select count() FROM workout where workout.goal_uuid = goal.uuid AND workout.deleted = 0 )";
				projection = new String[2];
				projection[0] = "*";
				projection[1] = trained;
				
				where = "type=? AND plan_uuid=?";
				args = new String[2];
				int type = 10;
				args[0] = Integer.toString(type);
				// Requires planUuid from loader 1; the row filter also needs goal type 10.
				args[1] = planUuid;
				sortOrder = "_id desc";
				result = new CursorLoader(activityContext, uri, projection, where, args, sortOrder);
				break;
			
			case 3:
				uri = MatDbProvider.plansItemUri;
				projection = null;
				where = null;
				Calendar now = Calendar.getInstance();
				// Clearing the time makes the date argument the same all day.
				DateUtils.clearTimeOfDay(now);
				String formattedNow = DateUtils.formatDateTime(now);
				args = new String[2];
				args[0] = planUuid;
				args[1] = formattedNow;
				sortOrder = null;
				result = new CursorLoader(activityContext, uri, projection, where, args, sortOrder);
				break;

			case 4:
				uri = MatDbProvider.addsUri;
				projection = null;
				where = "active=? AND type=? AND language=?";
				// Only active offers of type 1 in the app's supported language are loaded, in
				// their stored position order.
				String language = AppUtils.getSupportedLanguage();
				args = new String[3];
				args[0] = "1";
				args[1] = "1";
				args[2] = language;
				sortOrder = "position ASC";
				result = new CursorLoader(activityContext, uri, projection, where, args, sortOrder);
				break;
				
			default:
				break;
		}
		
		return result;
	}

	@Override
	public final void onLoadFinished(Loader loader, Object result) {
		Cursor data = (Cursor) result;

		int id = loader.getId();
		switch(id) {
			case 1:
				// Update header if plans were found
				if (data != null) {
					if (data.getCount() > 0) {
						// Move to top entry.
						data.moveToFirst();
						
						// Retrieve the plan data
						planUuid = data.getString(1);
						// Column 7 holds the plan image; if decoding fails, setImageBitmap(null)
						// clears the header image.
						byte[] bitmap_byte_array = data.getBlob(7);
						if (bitmap_byte_array != null) {
							Bitmap bitmap = BitmapFactory.decodeByteArray(bitmap_byte_array, 0, bitmap_byte_array.length);
							headerImage.setImageBitmap(bitmap);
						}

						// Show plan list only if we have plans
						headerLayout.setVisibility(View.VISIBLE);
						
						// Now ask for the goals of the plan.
						Loader activeLoader = this.getLoaderManager().getLoader(2);
						// A loader that already exists is restarted rather than initialised, so
						// the query runs again with the current planUuid instead of returning
						// stale results.
						if (activeLoader == null || activeLoader.isReset()) {
							this.getLoaderManager().initLoader(2, null, this);
						} else {
							this.getLoaderManager().restartLoader(2, null, this);
						}
						
						// Update menu.
						hasPlans = true;
						// Re-applies hasPlans, since the menu may already exist when the load
						// completes.
						updateOptionsMenu();

					} else {
						// Do not show plan list if we don't have plans
						headerLayout.setVisibility(View.GONE);

						// Now ask for advertisements
						Loader activeLoader = this.getLoaderManager().getLoader(4);
						if (activeLoader == null || activeLoader.isReset()) {
							this.getLoaderManager().initLoader(4, null, this);
						} else {
							this.getLoaderManager().restartLoader(4, null, this);
						}
						
						// Update menu.
						hasPlans = false;
						updateOptionsMenu();
					}
				}
				break;
			
			case 2:
				// Which adapter the list shows depends on which branch of loader 1 ran: goals
				// here, offers in case 4.
				recyclerView.setAdapter(historyAdapter);
				historyAdapter.changeCursor(data);
				
				// Stats load only after the goal list is populated, so the scroll below targets
				// rows that exist.
				Loader trainingsLoader = this.getLoaderManager().getLoader(3);
				if (trainingsLoader == null || trainingsLoader.isReset()) {
					this.getLoaderManager().initLoader(3, null, this);
				} else {
					this.getLoaderManager().restartLoader(3, null, this);
				}
				break;
				
			case 3:
				// Show content.
				this.progressBar.setVisibility(View.INVISIBLE);
				this.contentLayout.setVisibility(View.VISIBLE);

				if (data != null) {
					if (data.getCount() > 0) {
						// Hide empty container
						emptyLayout.setVisibility(View.INVISIBLE);
						
						// Get plan progress stats.
						data.moveToFirst();
						// Columns 0 to 5 are total, done, lost, start date, end date and the
						// position of the next training in the list.
						int total = data.getInt(0);
						int done = data.getInt(1);
						int lost = data.getInt(2);
						// parseDate may return null, and the time then stays 0, which is what the
						// header formats.
						Calendar start = DateUtils.parseDate(data.getString(3));
						long startTime = 0;
						if (start != null) {
							startTime = start.getTimeInMillis();
						}
						Calendar end = DateUtils.parseDate(data.getString(4));
						long endTime = 0;
						if (end != null) {
							endTime = end.getTimeInMillis();
						}
						PlanProgress progress = new PlanProgress();
						
						progress.startTime = startTime;
						progress.endTime = endTime;
						progress.totalTrainings = total;
						progress.doneTrainings = done;
						progress.lostTrainings = lost;
						this.planStats = progress;
						int tzOffsetInMinutes = data.getInt(5);
						
						// Now refresh the header.
						String text = UnitFormatter.formatDate(3, startTime) + " - " + UnitFormatter.formatDate(3, endTime);
						dateRangeView.setText(text);
						
						text = Integer.toString(total);
						totalView.setText(text);
						text = Integer.toString(done);
						doneView.setText(text);
						text = Integer.toString(lost);
						lostView.setText(text);

						// The scroll index is the value read from column 5 above.
						recyclerView.scrollToPosition(tzOffsetInMinutes);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
					}
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;

			case 4:
				// The offer path replaces any goal adapter left over from an earlier plan.
				recyclerView.setAdapter(offerAdapter);

				offerAdapter.changeCursor(data);
				
				// Show content.
				this.progressBar.setVisibility(View.INVISIBLE);
				this.contentLayout.setVisibility(View.VISIBLE);
				
				if (data != null) {
					if (data.getCount() > 0) {
						// Hide empty container
						emptyLayout.setVisibility(View.GONE);
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
					}
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
				
			default:
				break;
		}
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		int id = loader.getId();
		switch(id) {
			case 2:
				// Releases the cursor held by the adapter when its loader is reset.
				historyAdapter.changeCursor(null);
				break;
			case 4:
				// Only the offer cursor is released here; case 2 releases the history's.
				offerAdapter.changeCursor(null);
				break;
			default:
				break;
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		this.menu = menu;
		// Clearing first keeps items from being duplicated when the menu is created again.
		menu.clear();
		inflater.inflate(R.menu.menu_plan_overview, menu);
		super.onCreateOptionsMenu(menu, inflater);
		// Applies the current hasPlans to the new menu, since loader 1 may have finished before
		// the menu existed.
		updateOptionsMenu();
	}

	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	public final void updateOptionsMenu() {
		if (this.menu != null) {
			MenuItem da = this.menu.findItem(R.id.action_delete);
			if (da != null) {
				if (hasPlans) {
					da.setVisible(true);
				} else {
					da.setVisible(false);
				}
			}
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The superclass result is returned for every item, including the two handled here.
		boolean result = super.onOptionsItemSelected(item);
		
		switch(id) {
			
			case R.id.action_history:
				// Show plan history.
				startActivity(new Intent(getActivity(), PlanHistoryActivity.class));
				break;

			case R.id.action_delete:
				AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

				String message = getString(R.string.really_cancel_plan);
				builder.setTitle(message);

				String description = getString(R.string.current_changes_will_be_lost);
				builder.setMessage(description);
				
				int title = android.R.string.yes;
				// Yes hands the confirmation to ActionClickListener with this fragment and action
				// 3; No only dismisses the dialog.
				builder.setPositiveButton(title, new ActionClickListener(this, 3));
				
				title = android.R.string.no;
				builder.setNegativeButton(title, null);
				builder.show();
				break;
		}
		
		return result;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Listening runs from onResume to onPause.
		dataObserver.startListening(this);
		
		// Now ask for current plans.
		progressBar.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.INVISIBLE);
		contentLayout.setVisibility(View.INVISIBLE);
		
		// Each resume re-runs the whole loader chain, so returning to the screen reflects plans
		// that changed elsewhere.
		Loader activeLoader = this.getLoaderManager().getLoader(1);
		if ( (activeLoader == null) || (activeLoader.isReset())) {
			this.getLoaderManager().initLoader(1, null, this);
		} else {
			this.getLoaderManager().restartLoader(1, null, this);
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		dataObserver.stopListening();
	}

	@Override
	public final void onAccountChanged() {
	}

	@Override
	public final void onStateChanged() {
	}

	@Override
	public final int getNum() {
		// Reads the "num" argument, falling back to NONE.
		return getArguments().getInt("num", NONE);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.menu = null;
		// Detaches the listener before dropping syncHelper itself.
		this.syncHelper.connectivityListener = null;
		this.syncHelper = null;
	}

	@Override
	public final void onPurchasesUpdated() {
	}
	
}

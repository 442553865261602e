/*
 * Lists the stored measurement rows, newest first, in a swipe-refresh RecyclerView, and offers
 * reset, CSV export and CSV import from its options menu. A CursorLoader with id -1 runs a raw SQL
 * query through MatDbProvider and gives each cursor to a GoalListAdapter. Export and import use
 * the system document pickers, or below Android 10 a file browser dialog that needs a storage
 * permission first. Both end by starting the export or import service with the chosen URI. Two
 * ServiceMessageReceiver instances exist between onResume and onPause; they report service
 * messages and stop the refresh spinner when a download ends.
 */
package app.zalretec;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.app.ActivityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.services.ZalretecCSVExportIntentService;
import com.mivatec.services.ZalretecCSVImportIntentService;
import com.mivatec.services.NokiaDownloadIntentService;

import app.chart.SportType;
import app.chart.UnitFormatter;
import app.goals.GoalListAdapter;
import app.dialogs2.OnChoiceListener;
import app.filebrowser.FileBrowserDialog;
import androidx.appcompat.app.AlertDialog;
import app.health.service.AppContextHelper;
import health.ContextHolder;
import refresh.Refreshable;
import app.listeners.DismissListener;
import app.oauth.ServiceSelector;

/**
 * Serves as page 1 of ZalretecPagerAdapter, which finds it again by comparing getNum with the page
 * number.
 */
public class ZalretecListFragment extends Fragment implements LoaderManager.LoaderCallbacks, SwipeRefreshLayout.OnRefreshListener, OnChoiceListener, Refreshable {
    public RecyclerView recyclerView;
    public GoalListAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Passed to each DataResetTask that ConfirmClickListener starts.
     */
    public AppContextHelper loader;
    /**
     * Created in onCreate only on API 29 or higher; below that it stays null.
     */
    public ContextHolder storageHelper;
    /**
     * Both receivers exist only between onResume, which creates and registers them, and onPause,
     * which unregisters them and sets them back to null.
     */
    public ServiceMessageReceiver messageReceiver;
    public ServiceMessageReceiver downloadReceiver;
    public TextView emptyText;
    /**
     * Set when the storage permission for request 2 is granted. The next onResume clears it and
     * opens the file browser.
     */
    public boolean pendingDialog;
    public SharedPreferences preferences;

    /**
     * Reads the "num" argument, which ZalretecPagerAdapter sets to 1, and falls back to 0 when the
     * key is absent.
     */
    @Override
    public final int getNum() {
        return getArguments().getInt("num", 0);
    }

    /**
     * Choice 0 opens the file browser. Choice 1 starts the export service with no data URI. Choice
     * 2 asks for confirmation before a reset through ConfirmClickListener mode 1. Other values do
     * nothing, and extra is never read.
     */
    @Override
    public final void onChoiceMade(int which, int extra) {
        if (which != 0) {
            if (which != 1) {
                if (which == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(2131951756);
                    builder.setMessage(2131952496);
                    builder.setPositiveButton(2131952080, new ConfirmClickListener(this, 1));
                    builder.setNegativeButton(2131951721, new DismissListener(4));
                    builder.create();
                    builder.show();
                }
            } else {
                getContext();
                Uri contentUri = MatDbProvider.contentUri;
                Intent intent = new Intent(getActivity(), ZalretecCSVExportIntentService.class);
                getActivity().startService(intent);
            }
        } else {
            getContext();
            Uri contentUri = MatDbProvider.contentUri;
            // Any dialog already under "DIALOG_TAG" is removed in a committed transaction before
            // the new browser is shown under the same tag, so the old one does not stay open
            // beside it.
            FragmentManager fragmentManager = getFragmentManager();
            Fragment prev = fragmentManager.findFragmentByTag("DIALOG_TAG");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
            FileBrowserDialog fileBrowserFragment = FileBrowserDialog.newInstance(false);
            // The browser reports back to this fragment as its target, with request code 1234.
            fileBrowserFragment.setTargetFragment(this, 1234);
            fileBrowserFragment.show(fragmentManager, "DIALOG_TAG");
        }
    }

    /**
     * Restarts loader -1 when it already exists and is not reset, so the query runs again;
     * otherwise it creates the loader. The adapter is built here, after onCreateView has set
     * recyclerView, and it receives the activity, a UnitFormatter and this fragment.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loader existingLoader = getLoaderManager().getLoader(-1);
        if (existingLoader != null && !existingLoader.isReset()) {
            getLoaderManager().restartLoader(-1, null, this);
        } else {
            getLoaderManager().initLoader(-1, null, this);
        }
        FragmentActivity activity = getActivity();
        GoalListAdapter listAdapter = new GoalListAdapter(2);
        listAdapter.context = activity;
        listAdapter.formatter = new UnitFormatter(activity);
        listAdapter.fragment = this;
        this.adapter = listAdapter;
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the export folder picker and 12 is the import file picker.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // The picked folder URI is saved in preferences first, so a later export from the menu
            // can reuse it without opening the picker.
            if (data != null) {
                Uri uri = data.getData();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(getString(R.string.on_app_context_config_28), uri.toString());
                editor.apply();
                // Keep read/write access to the chosen folder
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Taking the permission persistently lets the saved URI work after a restart. Only
                // the read and write grant bits found on the result are passed.
                getActivity().getContentResolver().takePersistableUriPermission(uri, takeFlags);
                // The flags grant the service read and write access to the chosen URI.
                Intent exportIntent = new Intent(getActivity(), ZalretecCSVExportIntentService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION).setData(uri);
                getActivity().startService(exportIntent);
            }
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK && data != null) {
            // Unlike request 11, nothing is saved here; the chosen document URI goes straight to
            // the import service.
            Uri uri = data.getData();
            Intent importIntent = new Intent(getActivity(), ZalretecCSVImportIntentService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    .setData(uri);
            getActivity().startService(importIntent);
        }
    }

    /**
     * Turns on the options menu, loads the default preferences that hold the export folder URI,
     * and builds the helpers that reset tasks use.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        loader = new AppContextHelper(getContext());
        if (Build.VERSION.SDK_INT >= 29) {
            storageHelper = new ContextHolder(getContext());
        }
    }

    /**
     * The id and args are ignored. The SQL is passed as the selection argument to
     * MatDbProvider.rawQueryUri, with no projection, selection arguments or sort order. It returns
     * the rows whose deleted column is 0, sorted by date descending.
     */
    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MatDbProvider.rawQueryUri, null,
                "SELECT * from zalretec WHERE deleted=0  order by date desc", null, null);
    }

    /**
     * The menu is cleared before inflating. ZalretecTabsFragment calls this on the current page
     * and then adds its own chart items.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.bodymeasurelist_menu, menu);
    }

    /**
     * LinearLayoutManager orientation 1 means vertical and not reversed. The empty text starts
     * hidden; onResume sets its wording.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bodymeasurelist, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.list_swipe_recycler_view);
        this.recyclerView.setHasFixedSize(true);
        getActivity();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), 1, false);
        this.recyclerView.setLayoutManager(layoutManager);
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.list_swipe_refresh_layout);
        this.swipeRefresh.setOnRefreshListener(this);
        this.emptyText = (TextView) view.findViewById(R.id.list_emptyview);
        this.emptyText.setVisibility(View.GONE);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives the new cursor to the adapter through changeCursor. onLoaderReset passes null so the
     * adapter stops holding the old cursor.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        this.adapter.changeCursor(cursor);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        this.adapter.changeCursor(null);
    }

    /**
     * Always returns true, even for ids not handled here, so ZalretecTabsFragment reports every
     * item it forwards as consumed.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        Uri uri = null;
        switch(itemId) {
            // This item asks for confirmation, then resets through ConfirmClickListener mode 0.
            case 2131362144: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(2131951756);
                builder.setMessage(2131952496);
                builder.setPositiveButton(2131952080, new ConfirmClickListener(this, 0));
                builder.setNegativeButton(2131951721, new DismissListener(3));
                builder.create();
                builder.show();
                break;
            }
            case R.id.menu_export_csv: {
                // Exports at once when a folder URI was saved and SportType.canAccessUri accepts
                // it. Otherwise the tree picker opens at the primary external storage root; its
                // result, request 11, saves the folder and starts the export.
                String uriString = preferences.getString(getString(R.string.on_app_context_config_28), null);
                boolean hasUri;
                if(uriString!=null){
                    uri = Uri.parse(uriString);
                    hasUri = SportType.canAccessUri(getActivity(), uri);
                } else {
                    hasUri = false;
                }

                if(hasUri){
                    Intent intent = new Intent(getActivity(), ZalretecCSVExportIntentService.class).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION).setData(uri);
                    getActivity().startService(intent);
                    break;
                }
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                intent.putExtra("android.intent.extra.TITLE", "Select Backup Folder");
                intent.putExtra("android.provider.extra.INITIAL_URI",
                        Uri.parse("content://com.android.externalstorage.documents/document/primary"));
                startActivityForResult(intent, 11);
                break;
            }
            case R.id.menu_import_csv: {
                // Below Android 10 the file browser shows the app's folder once reading storage is
                // allowed (request 2, onRequestPermissionsResult); from Android 10 on the system
                // picker opens the file.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    break;
                }
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("text/*");
                // Uri.EMPTY remains when no folder is saved. A saved tree URI is turned into its
                // document URI through DocumentFile. If that step throws after parsing, the parsed
                // tree URI is kept and the error is only printed.
                Uri initialUri = Uri.EMPTY;
                try {
                    String uriString = preferences.getString(getString(R.string.on_app_context_config_28), null);
                    if(uriString!=null){
                        initialUri=Uri.parse(uriString);
                        initialUri = DocumentFile.fromTreeUri(getContext(), initialUri).getUri();}
                } catch (Exception e) {
                    e.printStackTrace();
                }

                intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
                startActivityForResult(intent, 12);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Undoes the registrations made in onResume. The fields are set to null so that each resume
     * creates new receivers.
     */
    @Override
    public final void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.messageReceiver);
        this.messageReceiver = null;
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.downloadReceiver);
        this.downloadReceiver = null;
    }

    /**
     * A pull, offered while Withings is connected, downloads its measurements; the spinner runs until
     * the download's message. Otherwise the list is reloaded.
     */
    @Override
    public final void onRefresh() {
        if (new ServiceSelector(getContext(), "NokiaV2").isLoggedIn()) {
            getActivity().startService(new Intent(getActivity(), NokiaDownloadIntentService.class));
            return;
        }
        // Restarting loader -1 runs the query again. The spinner is stopped at once because no
        // broadcast will stop it on this path.
        getLoaderManager().restartLoader(-1, null, this);
        this.swipeRefresh.setRefreshing(false);
    }

    /**
     * Handles requests 2 and 3. Each denied permission sets showRationale to its own rationale
     * answer, so the last denied one decides the value. Any denial with no rationale marks the
     * request as permanently denied. An empty result, as on a cancelled request, shows the
     * rationale dialog. The action runs only when nothing is denied: request 2 defers the file
     * browser to onResume, and request 3 starts the export service.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2 || requestCode == 3) {
            boolean permanentlyDenied = false;
            boolean showRationale;
            if (permissions.length > 0) {
                showRationale = false;
                for (int index = 0; index < permissions.length; index++) {
                    String permission = permissions[index];
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission);
                        // No rationale to show means the user chose "don't ask again"
                        if (!showRationale) {
                            permanentlyDenied = true;
                        }
                    }
                }
            } else {
                showRationale = true;
            }
            // Example: one permission denied with a rationale available gives showRationale true
            // and permanentlyDenied false, so the second dialog, with DismissListener 2, appears.
            if (permanentlyDenied) {
                String message = getString(2131952106);
                DismissListener listener = new DismissListener(1);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setPositiveButton(getString(2131952080), listener);
                builder.create().show();
            } else if (showRationale) {
                String message = getString(2131952105);
                DismissListener listener = new DismissListener(2);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message);
                builder.setPositiveButton(getString(2131952080), listener);
                builder.create().show();
            } else if (requestCode == 2) {
                // The browser is not shown here; onResume picks up the flag and opens it.
                pendingDialog = true;
                getContext();
                Uri contentUri = MatDbProvider.contentUri;
            } else if (requestCode == 3) {
                getContext();
                Uri contentUri = MatDbProvider.contentUri;
                Intent intent = new Intent(getActivity(), ZalretecCSVExportIntentService.class);
                getActivity().startService(intent);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Pull-to-refresh downloads from Withings, so it is on only while Withings is connected;
        // the spinner is also driven by the running-service check and the download broadcast.
        this.swipeRefresh.setEnabled(new ServiceSelector(getContext(), "NokiaV2").isLoggedIn());
        this.emptyText.setText(R.string.no_stats_in_db_refresh);
        // New receivers are made on each resume. Mode 0 listens for the download result action,
        // and mode 1 listens for the message-processed action in the DEFAULT category.
        this.downloadReceiver = new ServiceMessageReceiver(this, 0);
        this.messageReceiver = new ServiceMessageReceiver(this, 1);
        IntentFilter intentFilter = new IntentFilter("com.mivatec.action.MESSAGE_PROCESSED");
        intentFilter.addCategory("android.intent.category.DEFAULT");
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.messageReceiver, intentFilter);
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(this.downloadReceiver, new IntentFilter("NOKIADOWNLOADINTENTSERVCIE_MESSAGE"));
        // Scans the running services returned to the app and matches them against
        // NokiaDownloadIntentService by class name.
        ActivityManager activityManager = (ActivityManager) this.getContext().getSystemService("activity");
        if (activityManager != null) {
            // Show the refresh indicator while a download is still running
            for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                if (NokiaDownloadIntentService.class.getName().equals(info.service.getClassName())) {
                    swipeRefresh.setRefreshing(true);
                    break;
                }
            }
        }
        // Consumes the flag set by onRequestPermissionsResult for request 2 and shows the file
        // browser the same way as choice 0 of onChoiceMade.
        if (this.pendingDialog) {
            this.pendingDialog = false;
            FragmentManager fragmentManager = this.getFragmentManager();
            Fragment prev = fragmentManager.findFragmentByTag("DIALOG_TAG");
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
            FileBrowserDialog fileBrowserFragment = FileBrowserDialog.newInstance(false);
            fileBrowserFragment.setTargetFragment(this, 1234);
            fileBrowserFragment.show(fragmentManager, "DIALOG_TAG");
        }
    }
}

/*
 * Shows a file-picker dialog that lists a directory, lets the user walk into folders or up to the
 * parent, select files and start a CSV import of the first selected one. onCreateView restores or
 * picks the starting directory and launches a BackgroundTask with its path and the filter.
 * showFiles wraps a file array in a FileListAdapter whose selection changes call back into
 * updateSelectAllVisibility. Premium access, read from PremiumManager in onResume and on purchase
 * updates, decides whether the adapter allows multiple selections and whether the selection bar
 * shows. currentDir is the shared position that navigation, reload tasks and saved state all read.
 */
package app.filebrowser;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.chart.PremiumManager;
import app.chart.StateListener;
import app.log.CrashReporter;
import storage.StoragePaths;
import util.PaintFactory;

import com.mivatec.R;
import com.mivatec.activity.PremiumFeaturesActivity;
import com.mivatec.services.ZalretecCSVImportIntentService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class FileBrowserDialog extends DialogFragment implements DialogInterface.OnClickListener, View.OnClickListener, AdapterView.OnItemClickListener, StateListener {
    public FileListAdapter adapter;
    public Fragment listener;
    public LinearLayout selectionBar;
    public ImageView selectAllButton;
    /**
     * Mirrors PremiumManager access; copied into each new adapter in showFiles, because a fresh
     * adapter is built for every listing.
     */
    public boolean premiumUnlocked = false;
    /**
     * Directory being shown; null until onCreateView, which restores it from saved state or falls
     * back to StoragePaths.mivatecDir.
     */
    public File currentDir = null;
    /**
     * Listing currently held by the adapter, indexed by list position in onItemClick.
     */
    public File[] files = null;
    public ListView listView = null;
    public ProgressBar progressBar = null;
    /**
     * Passed unchanged to every BackgroundTask together with the directory path.
     */
    public String filter;
    /**
     * The value in effect comes from the "multiselect" argument read in onCreate, which replaces
     * what newInstance assigns.
     */
    public boolean multiSelect;
    public PremiumManager premiumManager = null;

    /**
     * The multi-select choice goes into the arguments Bundle, so it survives the fragment being
     * re-created, when plain fields would be lost.
     */
    public static FileBrowserDialog newInstance(boolean multiSel) {
        FileBrowserDialog fragment = new FileBrowserDialog();
        fragment.filter = "";
        fragment.multiSelect = true;
        Bundle arguments = new Bundle();
        arguments.putInt("tagId", 323);
        arguments.putBoolean("multiselect", multiSel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override // app.chart.StateListener
    public final void onPurchasesUpdated() {
        // Re-reads access whenever PremiumManager reports changed purchases while this dialog is
        // registered by onResume.
        setPremiumState(this.premiumManager.hasPaidAccess());
    }

    @Override // app.chart.StateListener
    public final void onStateChanged() {
    }

    @Override // app.chart.StateListener
    public final void onAccountChanged() {
    }

    /**
     * Pushes premium state to the adapter and toggles the selection bar, which is shown only for a
     * non-premium multi-select dialog. Example: multiSelect true and premium false gives VISIBLE;
     * premium true gives GONE. selectionBar must already be set by onCreateView.
     */
    public final void setPremiumState(boolean premium) {
        this.premiumUnlocked = premium;
        FileListAdapter fileListAdapter = this.adapter;
        if (fileListAdapter != null) {
            fileListAdapter.premium = premium;
        }
        if (premium) {
            this.selectionBar.setVisibility(View.GONE);
        } else if (this.multiSelect) {
            this.selectionBar.setVisibility(View.VISIBLE);
        } else {
            this.selectionBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter with one unselected FileItem per file in array order, so item
     * positions match both list and files positions.
     */
    public final void showFiles(File[] files) {
        this.files = files;
        FragmentActivity activity = getActivity();
        File[] fileArr = this.files;
        boolean z = this.multiSelect;
        File[] objects = fileArr;
        FileListAdapter fileListAdapter = new FileListAdapter(activity, R.layout.bm_filebrowser_entry, objects);
        fileListAdapter.context = activity;
        fileListAdapter.files = fileArr;
        fileListAdapter.itemLayout = R.layout.bm_filebrowser_entry;
        fileListAdapter.items = new ArrayList<>();
        for (File file : fileArr) {
            ArrayList<FileItem> arrayList = fileListAdapter.items;
            FileItem fileItem = new FileItem();
            fileItem.selected = false;
            fileItem.file = file;
            arrayList.add(fileItem);
        }
        fileListAdapter.multiSelect = z;
        fileListAdapter.fragment = this;
        this.adapter = fileListAdapter;
        // Runs while adapter.premium is still false, so it takes the single-select branch: index
        // -1 matches no item, all stay cleared, and updateSelectAllVisibility sees zero selected
        // and hides the select-all button.
        fileListAdapter.toggleSelection(-1);
        FileListAdapter fileListAdapter2 = this.adapter;
        // The premium flag is copied only after that reset, then the adapter is attached to the
        // list.
        fileListAdapter2.premium = this.premiumUnlocked;
        this.listView.setAdapter(fileListAdapter2);
    }

    /**
     * Select-all shows only when at least one file is selected in a premium multi-select dialog.
     * With nothing selected it is reset to unselected and hidden. With a selection but no premium
     * or single mode, its visibility is left as it was.
     */
    public final void updateSelectAllVisibility() {
        FileListAdapter fileListAdapter = this.adapter;
        if (fileListAdapter != null) {
            if (fileListAdapter.getSelectedFiles().length > 0) {
                if (this.premiumUnlocked && this.multiSelect) {
                    this.selectAllButton.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            this.selectAllButton.setSelected(false);
            this.selectAllButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Prefers the target fragment as listener; otherwise casts the host activity, and a failed
        // cast is reported to CrashReporter and rethrown as a ClassCastException whose message is
        // built by PaintFactory.describe.
        try {
            if (getTargetFragment() != null) {
                this.listener = getTargetFragment();
            } else {
                this.listener = (Fragment) (Object) activity;
            }
        } catch (ClassCastException e) {
            CrashReporter.report(e);
            throw new ClassCastException(PaintFactory.describe(activity, new StringBuilder(), " must implement OnSelectDialogDoneListener"));
        }
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Dispatches on the clicked view id; all five buttons are wired to this method in
        // onCreateView.
        int id = v.getId();
        if (id == R.id.filebrowse_button_cancel) {
            Fragment zalretecListFragment = this.listener;
            getTargetRequestCode();
            zalretecListFragment.getClass();
            dismiss();
        } else if (id == R.id.filebrowse_button_import) {
            FileListAdapter fileListAdapter = this.adapter;
            if (fileListAdapter != null) {
                fileListAdapter.getSelectedFiles();
                File[] selectedFiles = this.adapter.getSelectedFiles();
                Fragment zalretecListFragment = this.listener;
                getTargetRequestCode();
                zalretecListFragment.getClass();
                if (selectedFiles.length > 0) {
                    FragmentActivity activity = zalretecListFragment.getActivity();
                    Intent intent = new Intent(activity, (Class<?>) ZalretecCSVImportIntentService.class);
                    intent.putExtra("MSG_FILENAME", selectedFiles[0].getAbsolutePath());
                    zalretecListFragment.getActivity().startService(intent);
                }
                dismiss();
            } else {
                FragmentActivity activity2 = getActivity();
                Toast.makeText(activity2, activity2.getResources().getString(R.string.bm_csv_file_import_none_selected), 1).show();
            }
        } else if (id == R.id.filebrowse_button_select_all) {
            if (this.adapter != null) {
                // Flips the button's own selected state. Items change only when the adapter allows
                // multiple selections with premium, but the icon follows the new state either way.
                // After a deselect-all, nothing remains selected, so updateSelectAllVisibility
                // hides the button.
                boolean selectAll = !this.selectAllButton.isSelected();
                this.selectAllButton.setSelected(selectAll);
                FileListAdapter fileListAdapter2 = this.adapter;
                if (fileListAdapter2.multiSelect && fileListAdapter2.premium) {
                    Iterator<FileItem> it = fileListAdapter2.items.iterator();
                    while (it.hasNext()) {
                        it.next().selected = selectAll;
                    }
                    fileListAdapter2.notifyDataSetChanged();
                    FileBrowserDialog fileBrowserDialog = fileListAdapter2.fragment;
                    if (fileBrowserDialog != null) {
                        fileBrowserDialog.updateSelectAllVisibility();
                    }
                }
                if (selectAll) {
                    this.selectAllButton.setImageResource(R.drawable.filebrowse_checked_icon);
                } else {
                    this.selectAllButton.setImageResource(R.drawable.checkbox);
                }
            }
        } else if (id == R.id.filebrowse_button_unlock_premium) {
            // Opens the premium screen only when a monthly SKU is available; a null SKU shows the
            // billing-unavailable toast instead.
            if (this.premiumManager.getMonthlySku() != null) {
                startActivity(new Intent(getContext(), (Class<?>) PremiumFeaturesActivity.class));
            } else {
                Toast.makeText(getContext(), R.string.fb_play_billing_unavailable, 0).show();
            }
        } else if (id == R.id.filebrowse_button_up) {
            // At the filesystem root getParentFile returns null and the tap is ignored; otherwise
            // currentDir moves up before the reload starts, so saved state already holds the new
            // directory.
            File parentFile = this.currentDir.getParentFile();
            if (parentFile != null) {
                this.currentDir = parentFile;
                new BackgroundTask(this).execute(this.currentDir.getAbsolutePath(), this.filter);
            }
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 2 is DialogFragment.STYLE_NO_FRAME.
        setStyle(2, 2132017166);
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("tagId", 0);
            // Without arguments the value newInstance set stays; with arguments a missing key
            // defaults to false.
            this.multiSelect = arguments.getBoolean("multiselect", false);
        }
        // Created here, but it only starts delivering callbacks after startListening in onResume.
        this.premiumManager = new PremiumManager(getContext());
    }

    @Override // androidx.fragment.app.DialogFragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bm_filebrowser_main_layout, container, false);
        ListView listView = (ListView) view.findViewById(R.id.filebrowse_entry_list);
        this.listView = listView;
        // Choice mode 1 is CHOICE_MODE_SINGLE. FileListAdapter.getView sets and reads back each
        // row's checked state from its FileItem, so what a row draws follows the items rather than
        // the list's single checked position.
        listView.setChoiceMode(1);
        this.progressBar = (ProgressBar) view.findViewById(R.id.filebrowse_progress_bar);
        this.progressBar.setVisibility(View.INVISIBLE);
        ((ImageButton) view.findViewById(R.id.filebrowse_button_up)).setOnClickListener(this);
        ImageView button = (ImageView) view.findViewById(R.id.filebrowse_button_select_all);
        this.selectAllButton = button;
        button.setOnClickListener(this);
        this.selectAllButton.setVisibility(View.INVISIBLE);
        this.selectionBar = (LinearLayout) view.findViewById(R.id.select_bar);
        this.selectionBar.setVisibility(View.GONE);
        ((Button) view.findViewById(R.id.filebrowse_button_unlock_premium)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.filebrowse_button_import)).setOnClickListener(this);
        ((Button) view.findViewById(R.id.filebrowse_button_cancel)).setOnClickListener(this);
        // Restores the directory saved under "mCurentDir"; a missing or empty value falls back to
        // StoragePaths.mivatecDir. The key must match the one written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("mCurentDir")) {
            String stringValue = savedInstanceState.getString("mCurentDir");
            if (stringValue != null && !stringValue.isEmpty()) {
                this.currentDir = new File(savedInstanceState.getString("mCurentDir"));
            } else {
                this.currentDir = StoragePaths.mivatecDir;
            }
        } else {
            this.currentDir = StoragePaths.mivatecDir;
        }
        this.listView.setOnItemClickListener(this);
        // The first listing runs on the thread-pool executor, while later navigation uses
        // execute(); both pass the directory path and the filter.
        new BackgroundTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.currentDir.getAbsolutePath(), this.filter);
        return view;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // position indexes files, which lines up with the adapter's items because showFiles builds
        // both from the same array. Directories navigate and reload; other files toggle selection.
        if (this.files[position].isDirectory()) {
            this.currentDir = this.files[position];
            new BackgroundTask(this).execute(this.currentDir.getAbsolutePath(), this.filter);
        } else {
            FileListAdapter fileListAdapter = this.adapter;
            if (fileListAdapter != null) {
                fileListAdapter.toggleSelection(position);
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onPause() {
        super.onPause();
        // Stops PremiumManager callbacks while paused; paired with startListening in onResume.
        this.premiumManager.stopListening();
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onResume() {
        super.onResume();
        this.premiumManager.startListening(this);
        // Re-reads access on every resume, so a change made while paused is reflected in the
        // adapter and selection bar.
        setPremiumState(this.premiumManager.hasPaidAccess());
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
    }

    @Override // androidx.fragment.app.DialogFragment
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        File file = this.currentDir;
        // Only a non-null directory is saved; onCreateView treats a missing key the same as an
        // empty one.
        if (file != null) {
            outState.putString("mCurentDir", file.getPath());
        }
    }
}

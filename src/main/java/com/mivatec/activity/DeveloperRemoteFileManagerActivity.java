package com.mivatec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mivatec.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import app.chart.LabeledCount;
import app.chart.SelectableArrayAdapter;
import app.drive.model.DriveFileEntry;
import app.filebrowser.BackgroundTask;
import app.handlers.GroupStats;
import app.handlers.SplitStore;
import filemanager.FileListAdapter;
import filemanager.FileSelectionListener;

/**
 * Developer tool: lists the app's files on the backup drive (task 12), grouped by the group part
 * of their names, shows the totals of the chosen group, and downloads a file into downloadDir when
 * its row is tapped (task 13).
 */
public class DeveloperRemoteFileManagerActivity extends AppCompatActivity
        implements FileSelectionListener, AdapterView.OnItemSelectedListener {
    public static String downloadDir;

    public SplitStore fileIndex;
    public DriveFileEntry[] fileItems = new DriveFileEntry[0];
    public FileListAdapter fileAdapter;
    public SelectableArrayAdapter spinnerAdapter;
    public ListView fileListView;
    public Spinner spinner;
    public TextView infoText;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_remote_files_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        File dir = new File(getExternalFilesDir(null), "download");
        dir.mkdirs();
        downloadDir = dir.getPath() + File.separator;
        spinner = findViewById(R.id.remote_files_group);
        spinner.setOnItemSelectedListener(this);
        infoText = findViewById(R.id.remote_files_info);
        progressBar = findViewById(R.id.remote_files_progress);
        fileListView = findViewById(R.id.remote_files_list);
        new BackgroundTask(this, 12).execute();
    }

    public final void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows how many files the group holds, their bytes, and the oldest and newest change.
     */
    public final void showFileInfo(String group) {
        GroupStats stats = fileIndex != null ? (GroupStats) fileIndex.indexById.get(group) : null;
        if (stats == null) {
            infoText.setText("");
            return;
        }
        DateFormat format = DateFormat.getDateTimeInstance();
        infoText.setText(getString(R.string.remote_files_info, stats.count, stats.totalSize,
                format.format(new Date(stats.oldest)), format.format(new Date(stats.newest))));
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        spinnerAdapter.setSelectedPosition(position);
        showFileInfo(((LabeledCount) spinnerAdapter.getItem(position)).label);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}

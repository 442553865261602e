package com.mivatec.fragments.reports.globalgoals;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.badges.BadgeItem;
import app.filebrowser.BackgroundTask;
import app.goals.DataHolder;
import app.ui.GoalHistoryAdapter;

import com.jalsarix.db.MatDbProvider;
import com.mivatec.R;
import com.mivatec.activity.GlobalGoalEditorActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The long-term goals beneath the reports chart: each goal with its progress and its history
 * (GoalHistoryAdapter kind 1), computed by BackgroundTask kind 4 whenever the goals change. The add
 * button opens the goal editor for a new goal at the end of the list; a goal dragged by its header
 * keeps its new place (BackgroundTask kind 5).
 */
public class GlobalGoalsFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener {
    public GoalHistoryAdapter adapter;
    public DataHolder holder;
    public TextView emptyText;
    public int goalCount;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.global_goals_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.global_goals_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new GoalHistoryAdapter(requireContext());
        holder = new DataHolder(requireContext(), adapter);
        session.DataHolder dragItems = new session.DataHolder();
        dragItems.touchHandler = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                Collections.swap((List) adapter.entries, from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                adapter.notifyItemMoved(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                new BackgroundTask(requireContext().getApplicationContext(), 5).execute((Object[]) new List[]{(List) adapter.entries});
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        });
        dragItems.touchHandler.attachToRecyclerView(list);
        adapter.items = dragItems;
        list.setAdapter(adapter);
        emptyText = view.findViewById(R.id.global_goals_empty);
        view.findViewById(R.id.global_goals_add).setOnClickListener(this);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager.getInstance(this).initLoader(-1, null, this);
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(getActivity(), GlobalGoalEditorActivity.class);
        // A new goal: no stored id, placed after the goals listed.
        intent.putExtra("GlobalGoalId", -1L);
        intent.putExtra("Position", goalCount);
        startActivity(intent);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new CursorLoader(requireContext(), MatDbProvider.globalGoalsUri, null, "deleted=?", new String[]{"0"}, "position asc");
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        ArrayList<BadgeItem> goals = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            BadgeItem goal = new BadgeItem(cursor.getString(cursor.getColumnIndexOrThrow("json")));
            goal.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            goal.version = cursor.getLong(cursor.getColumnIndexOrThrow("version"));
            goals.add(goal);
        }
        goalCount = goals.size();
        emptyText.setVisibility(goals.isEmpty() ? View.VISIBLE : View.GONE);
        new BackgroundTask(holder).execute((Object[]) new List[]{goals});
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}

/*
 * Shows a list of training group cards from the fragment_ralrazo layout. onCreateView fills a
 * hard-coded list of seven TrainingGroup items and hands it to a TrainingCardAdapter, together
 * with a TaggedDispatcher and an EditorHolder. The list appears in a vertical RecyclerView with
 * swipe handling through an ItemTouchHelper. The Context captured in onAttach feeds the adapter,
 * which works because the fragment lifecycle calls onAttach before onCreateView.
 */
package com.mivatec.presentation.ui.fragment.ralrazo;

import editor.EditorHolder;

import app.list.SwipeCallback;

import app.dispatch2.TaggedDispatcher;

import app.training.list.TrainingCardAdapter;

import androidx.recyclerview.widget.ItemTouchHelper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivatec.R;
import com.mivatec.widget.goalview.GoalView;

import training.TrainingGroup;

import java.util.ArrayList;

/**
 * Fragment for editing the structure of a training.
 */
public class RalraZoFragment extends Fragment
{
    /**
     * Adapter for displaying training groups.
     */
    public TrainingCardAdapter adapter;

    /**
     * Handler for touch events in the RecyclerView.
     */
    public ItemTouchHelper itemTouchHelper;

    /**
     * Filled by onAttach; onCreateView passes it to the adapter.
     */
    public Context context;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ralrazo, container, false);
        GoalView goalview = view.findViewById(R.id.goal);
        goalview.addInterval(1, 1000L);
        RecyclerView recyclerView = view.findViewById(R.id.ralrazo_recyclerview);
        // The groups set different fields per entry. Anything not assigned, as in the bare type 3
        // and type 4 entries, keeps TrainingGroup's default values.
        ArrayList<TrainingGroup> trainingGroups = new ArrayList<>();

        TrainingGroup group1 = new TrainingGroup();
        group1.groupType = 1;
        group1.repetitionX = 1;
        group1.repetition = 2;
        trainingGroups.add(group1);

        // group1 is rebound to a fresh object each time, so every list entry is a distinct
        // instance.
        group1 = new TrainingGroup();
        group1.groupType = 2;
        group1.timeDuration = 77;
        trainingGroups.add(group1);

        group1 = new TrainingGroup();
        group1.groupType = 3;
        group1.repetitionX = 9;
        group1.repetitionY = 2;
        group1.valueRepetition = 10000.0;
        trainingGroups.add(group1);

        group1 = new TrainingGroup();
        group1.groupType = 3;
        group1.repetitionX = 7;
        trainingGroups.add(group1);

        group1 = new TrainingGroup();
        group1.groupType = 3;
        trainingGroups.add(group1);

        group1 = new TrainingGroup();
        group1.groupType = 4;
        trainingGroups.add(group1);

        group1 = new TrainingGroup();
        group1.groupType = 1;
        group1.repetitionX = 1;
        group1.repetition = 3;
        trainingGroups.add(group1);

        // The adapter and the dispatcher are both given this one list reference.
        adapter = new TrainingCardAdapter(this.context, trainingGroups, new TaggedDispatcher(6, this, trainingGroups));
        adapter.editorRef = new EditorHolder(this, 14);

        // One SwipeCallback built around the adapter serves the attached helper and the second
        // helper added as a decoration.
        SwipeCallback swipeCallback = new SwipeCallback(adapter, 1);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView); // Angabe an das RecyclerView notwendig
        adapter.swipeHandler = itemTouchHelper; // setze swipeHandler in adapter
        recyclerView.addItemDecoration(new ItemTouchHelper(swipeCallback));
        recyclerView.setAdapter(adapter);
        getContext();
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal, non-reversed
        // item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 1, false));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

}

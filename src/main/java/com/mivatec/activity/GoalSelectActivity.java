/*
 * Shows a three-page tab pager with a floating action button whose action depends on the current
 * tab. On the second tab the button starts RalraZoActivity, and on the third it starts
 * GoaleditorActivity. On the first tab it starts nothing, and onPageChanged hides it there. Each
 * page change updates the button's visibility and selectedPosition, which is carried across
 * recreation in the saved-state bundle. The activity listens for tab selection only between
 * onStart and onStop.
 */
package com.mivatec.activity;

import app.billing.DelayedInvalidator;

import tabs.IconRequest;

import tabs.IconTarget;

import filemanager.FileTabsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mivatec.R;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import com.mivatec.presentation.ui.activity.ralrazo.RalraZoActivity;

import pager.PageChangeListener;

public class GoalSelectActivity extends AppCompatActivity implements View.OnClickListener, IconTarget, PageChangeListener {

    public TabLayout tabLayout;
    public FileTabsAdapter pagerAdapter;
    public ViewPager viewPager;
    public FloatingActionButton fab;
    /**
     * Last position passed to onPageChanged. It is written to the bundle under "position_key" and
     * read back in onCreate.
     */
    public int selectedPosition = 0;


    @Override
    public void onClick(View view) {
        // The target comes from the tab layout's current selection, not from selectedPosition. Any
        // position other than 1 or 2 starts nothing.
        if (tabLayout.getSelectedTabPosition() == 1) {
            Intent trainIntent = new Intent(this, RalraZoActivity.class);
            startActivity(trainIntent);
        } else if (tabLayout.getSelectedTabPosition() == 2) {
            Intent apptIntent = new Intent(this, GoaleditorActivity.class);
            startActivity(apptIntent);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.training_overview_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        // Falls back to 0 when there is no saved state or the key is absent.
        if (savedInstanceState != null) {
            this.selectedPosition = savedInstanceState.getInt("position_key", 0);
        } else
            this.selectedPosition = 0;

        pagerAdapter = new FileTabsAdapter(getSupportFragmentManager());
        // One slot per title below. The order of the titles is the page order that onClick and
        // onPageChanged test by index.
        pagerAdapter.fragments = new Fragment[3];
        pagerAdapter.titles = new String[]{getResources().getString(R.string.TITLE_UPCOMING_TRAININGS),
                getResources().getString(R.string.TITLE_TRAININGS), getResources().getString(R.string.DB_GOALS)};

        fab = (FloatingActionButton) findViewById(R.id.fab_button);
        fab.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        // post queues the runnable on the UI thread, so it runs after onCreate returns rather than
        // inside it.
        tabLayout.post(new DelayedInvalidator(this, 14));
        // This local refers to the same pager as the field.
        ViewPager viewPager = this.viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current tab position.
        outState.putInt("position_key", this.selectedPosition);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Paired with the removal in onStop. Keep both so the listener is never registered twice
        // across start and stop cycles.
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        tabLayout.removeOnTabSelectedListener(this);
    }

    /**
     * Required by IconTarget. It does nothing here, and so does onRequestAdded.
     */
    @Override
    public final void onRequestRemoved(IconRequest request) {

    }

    @Override
    public final void onRequestAdded(IconRequest request) {

    }

    @Override
    public final void onPageChanged(int position, float offset) {


        // The offset argument is ignored. Only the page index decides whether the button is shown.
        switch (position) {

            case 0:
                fab.hide();
                break;

            case 1:
                fab.show();
                break;

            case 2:
                fab.show();
                break;

            // Positions beyond 2 leave the button as it was, but the position is still recorded
            // below.
            default:
                break;
        }
        this.selectedPosition = position;
    }

    @Override
    public final void onPageSelected(int position) {

    }

    @Override
    public final void onScrollStateChanged(int state) {

    }


}

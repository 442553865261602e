/*
 * Builds the pages of a workout detail pager whose layout depends on the GPS count: exactly 1
 * gives four tabs (map, chart, heart rate, laps) and anything else three (map, chart, laps). The
 * constructor picks the tab id array, which sets getCount, and keeps gpsStat so getItem follows
 * the same layout. getItem gives each page a bundle with DataHub 1, its position and the workout
 * id, and getFragments collects the pages the fragment manager holds by tag.
 */
package filemanager;

import app.chart.FragmentTabAdapter;
import app.chart.workout.WorkoutChartFragment;
import app.laptime.LaptimeListFragment;
import app.ui.workout.OverviewFragment;
import app.ui.workout.OverviewFragment2;

import heartrate.HeartRateFragment;
import ui.splits.SplitListFragment;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

public final class WorkoutDetailPagerAdapter extends FragmentTabAdapter
{
 /**
  * Full and reduced lists match index for index except that the reduced ones drop the third entry,
  * which in the tag names is the heart-rate tab.
  */
 public static final int[] fullTabIds = new int[]{2131231198, 2131231143, 2131231186, 2131231188};
 public static final int[] reducedTabIds = new int[]{2131231198, 2131231143, 2131231188};
 public static final String[] fullTagNames = new String[]{"tag_details_map", "tag_details_chart", "tag_details_hr", "tag_details_laptime"};
 public static final String[] reducedTagNames = new String[]{"tag_details_map", "tag_details_chart", "tag_details_laptime"};
 public final boolean showMap;
 public final int[] tabIds;
 public final boolean useLapTimes;
 public final long workoutId;
 public final int gpsStat;
 /**
  * Kept from the constructor so getFragments can look pages up by tag.
  */
 public final FragmentManager fragmentManager3;
 public WorkoutDetailPagerAdapter(FragmentManager fm, long workoutid, int totalGPSPoints, String[] tagNames, boolean showMap, boolean useLapTimes)
 {
  super(fm, tagNames);
  this.fragmentManager3 = fm;
  this.workoutId = workoutid;
  this.gpsStat = totalGPSPoints;
  // Any count other than exactly 1, including 0 or 500, selects the three-tab layout.
  if (totalGPSPoints == 1) {
   this.tabIds = fullTabIds;
  } else {
   this.tabIds = reducedTabIds;
  }
  this.showMap = showMap;
  this.useLapTimes = useLapTimes;
 }

 @Override
 public int getCount()
 {
  return this.tabIds.length;
 }

 @Override
 public Fragment instantiateItem(ViewGroup container, int position) {
  Fragment fragment = super.instantiateItem(container, position);
  return fragment;
 }

 @Override
 public ArrayList getFragments()
 {
  ArrayList<Fragment> fragments = new ArrayList<>();
  // Walks only the first getCount tags, so fragmentTags needs at least that many entries; pages
  // not yet created are skipped, so the list may be shorter than the tab count.
  int count = tabIds.length;
  for (int i = 0; i < count; i++)
  {
   String fragmentTag = fragmentTags[i];
   Fragment fragment = this.fragmentManager3.findFragmentByTag(fragmentTag);
   if (fragment!=null)
   {
    fragments.add(fragment);
   }
  }
  return fragments;
 }

 @Override
 public Fragment getItem(int position)
 {
  Fragment fragment = null;
  // Must branch on the same value the constructor used for tabIds so positions line up with the
  // tab count.
  if (gpsStat == 1)
  {
// 0 = map
// 1 = chart
// 2 = hr
// 3 = laptimes
   switch(position) {
    case 0:
     // showMap only chooses between the two overview fragment classes; both end up with the same
     // final bundle.
     if (this.showMap)
     {
      fragment = new OverviewFragment2();
      Bundle args = new Bundle();
      args.putInt("num2", position);
      fragment.setArguments(args);
     }
     else
     {
      fragment = new OverviewFragment();
      Bundle args = new Bundle();
      args.putInt("num2", position);
      fragment.setArguments(args);
     }
     Bundle args = new Bundle();
     args.putInt("DataHub", 1);
     args.putInt("num", position);
     args.putLong("workoutid", this.workoutId);
     // Replaces the num2 bundle set above: the fragment keeps only this last bundle, so num2 does
     // not reach it.
     fragment.setArguments(args);
     break;
    case 1:
     fragment = new WorkoutChartFragment();
     Bundle args1 = new Bundle();
     args1.putInt("num", position);
     fragment.setArguments(args1);
     Bundle args2 = new Bundle();
     args2.putInt("DataHub", 1);
     args2.putInt("num", position);
     args2.putLong("workoutid", this.workoutId);
     fragment.setArguments(args2);
     break;
    case 2:
     // Only the four-tab layout has this page; with gpsStat not 1, position 2 is the laps list
     // instead.
     fragment = new HeartRateFragment();
     Bundle args3 = new Bundle();
     args3.putInt("num", position);
     fragment.setArguments(args3);
     Bundle args4 = new Bundle();
     args4.putInt("DataHub", 1);
     args4.putInt("num", position);
     args4.putLong("workoutid", this.workoutId);
     fragment.setArguments(args4);
     break;
    case 3:
     // With the lap-time setting on the page is the splits list, otherwise the lap list.
     if (this.useLapTimes)
     {
      fragment = new SplitListFragment();
      Bundle args5 = new Bundle();
      args5.putInt("num", position);
      fragment.setArguments(args5);
     }
     else
     {
      fragment = new LaptimeListFragment();
      Bundle args5 = new Bundle();
      args5.putInt("num", position);
      fragment.setArguments(args5);
     }
     Bundle args6 = new Bundle();
     args6.putInt("DataHub", 1);
     args6.putInt("num", position);
     args6.putLong("workoutid", this.workoutId);
     fragment.setArguments(args6);
     break;
   }
  }
  else
  {
//0 map
//1 chart
//2 laps

   switch(position) {
    case 0:
     if (this.showMap)
     {
      fragment = new OverviewFragment2();
      Bundle args = new Bundle();
      args.putInt("num2", position);
      fragment.setArguments(args);
     }
     else
     {
      fragment = new OverviewFragment();
      Bundle args = new Bundle();
      args.putInt("num2", position);
      fragment.setArguments(args);
     }
     Bundle args = new Bundle();
     args.putInt("DataHub", 1);
     args.putInt("num", position);
     args.putLong("workoutid", this.workoutId);
     fragment.setArguments(args);
     break;
    case 1:
     fragment = new WorkoutChartFragment();
     Bundle args1 = new Bundle();
     args1.putInt("num", position);
     fragment.setArguments(args1);
     Bundle args2 = new Bundle();
     args2.putInt("DataHub", 1);
     args2.putInt("num", position);
     args2.putLong("workoutid", this.workoutId);
     fragment.setArguments(args2);
     break;
    case 2:
     // Same lap-list choice as position 3 of the four-tab layout.
     if (this.useLapTimes)
     {
      fragment = new SplitListFragment();
      Bundle args5 = new Bundle();
      args5.putInt("num", position);
      fragment.setArguments(args5);
     }
     else
     {
      fragment = new LaptimeListFragment();
      Bundle args5 = new Bundle();
      args5.putInt("num", position);
      fragment.setArguments(args5);
     }
     Bundle args6 = new Bundle();
     args6.putInt("DataHub", 1);
     args6.putInt("num", position);
     args6.putLong("workoutid", this.workoutId);
     fragment.setArguments(args6);
     break;
   }
  }
  // Positions outside the layout's range return null, e.g. position 3 when gpsStat is not 1.
  return fragment;
 }

}

/*
 * Supplies workout pages for a pager: a WorkoutDetailFragment2 at position 0 and, when hasMap is
 * set, a HeartRateFragment at position 1. Callers must set tabIds, which fixes the page count,
 * plus hasMap and workoutId, before the pager asks for pages.
 */
package filemanager;

import heartrate.HeartRateFragment;

import app.ui.workout.WorkoutDetailFragment2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class WorkoutPagerAdapter extends FragmentPagerAdapter
{
 public Context context;
 public int[] tabIds;
 public boolean hasMap;
 public long workoutId;

 public WorkoutPagerAdapter(FragmentManager fm)
 {
  super(fm);
 }

 @Override
 public int getCount()
 {
  return tabIds.length;
 }

 @Override
 public Fragment getItem(int position)
 {
  // Positions with no case return this empty Fragment without arguments, e.g. position 1 when
  // hasMap is false but tabIds has two entries.
  Fragment fragment = new Fragment();

  Bundle args = new Bundle(1);
  args.putInt("DataHub", 1);

  //0 = Details
  //1 = Hr

  if (this.hasMap)
  {
   switch (position)
   {
    case 0:
    fragment = new WorkoutDetailFragment2();
    Bundle args1 = new Bundle();
    args1.putInt("num", position);
    fragment.setArguments(args1);
    args.putLong("workoutid", this.workoutId);
    // The fragment keeps this last bundle, holding DataHub 1 and workoutid; the num bundle set
    // just before is replaced.
    fragment.setArguments(args);
    break;

    case 1:
    fragment = new HeartRateFragment();
    args1 = new Bundle();
    args1.putInt("num", position);
    fragment.setArguments(args1);
    args.putLong("workoutid", this.workoutId);
    fragment.setArguments(args);
    break;

    default:
    break;

   }
  }
  else
  {
   switch (position)
   {
    case 0:
    fragment = new WorkoutDetailFragment2();
    Bundle args1 = new Bundle();
    args1.putInt("num", position);
    fragment.setArguments(args1);
    args.putLong("workoutid", this.workoutId);
    fragment.setArguments(args);
    break;

    default:
    break;

   }
  }
  return fragment;
 }
}

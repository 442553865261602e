/*
 * Supplies pages for a three-tab pager: PlanOverviewFragment, MatDbListFragment and
 * ActivityListFragment, each given DataHub 2. Callers must fill titles, which sets the page count
 * and titles, and fragments, where each created page is recorded, before the pager asks for pages.
 */
package filemanager;

import app.planhistory.PlanOverviewFragment;
import app.ui.ActivityListFragment;
import app.ui.MatDbListFragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class FileTabsAdapter extends FragmentPagerAdapter
{
 public Context context;
 public String[] titles;
 public Fragment[] fragments;

 public FileTabsAdapter(FragmentManager fm)
 {
  super(fm);
 }

 @Override
 public CharSequence getPageTitle(int position)
 {
  return titles[position];
 }

 @Override
 public int getCount()
 {
  return titles.length;
 }

 @Override
 public Fragment getItem(int position)
 {
  Fragment fragment = null;
  Bundle args = new Bundle(1);
  args.putInt("DataHub", 2);

  switch (position)
  {
   case 0:
   fragment = new PlanOverviewFragment();
   Bundle args1 = new Bundle();
   args1.putInt("num", position);
   fragment.setArguments(args1);
   // The fragment keeps only the last bundle set, so it receives DataHub rather than num.
   fragment.setArguments(args);
   break;

   case 1:
   fragment = new MatDbListFragment();
   args1 = new Bundle();
   args1.putInt("index", position);
   fragment.setArguments(args1);
   fragment.setArguments(args);
   break;

   case 2:
   fragment = new ActivityListFragment();
   args1 = new Bundle();
   args1.putInt("index", position);
   fragment.setArguments(args1);
   fragment.setArguments(args);
   break;

   // Positions past 2 get an empty Fragment with no arguments, e.g. when titles has four entries.
   default:
   fragment = new Fragment();
   break;
  }
  // fragments needs at least getCount entries or this throws ArrayIndexOutOfBoundsException.
  fragments[position] = fragment;

  return fragment;
 }

}

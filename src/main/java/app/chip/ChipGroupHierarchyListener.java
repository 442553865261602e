/*
 * Keeps a chip group's checkable registry in step with its children. When a chip is added to this
 * group, it gets an id if it has none and is registered by that id. A checked chip is also passed
 * to the registry, and the chip gets an internal checked-change listener. Removal clears that
 * listener and drops the id from the registry's map and set. After its own handling, each callback
 * is passed on to the optional delegate.
 */
package app.chip;

import O.P_2;

import android.view.View;
import android.view.ViewGroup;

import app.common.AppContext;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

  public final ChipGroup chipGroup;
  /**
   * Optional delegate that receives every add and remove callback after this class has done its
   * own work. When it is null, nothing is forwarded.
   */
  public ViewGroup.OnHierarchyChangeListener listener;

  public ChipGroupHierarchyListener(ChipGroup chipGroup) {
    this.chipGroup = chipGroup;
  }

  @Override
  public final void onChildViewAdded(View parent, View child) {

    ChipGroup chipGroup = this.chipGroup;
    if (parent == chipGroup && child instanceof Chip) {
      if (child.getId() == View.NO_ID) {
        // reads the view helper's static map; the value is unused
        WeakHashMap weakHashMap = P_2.a;

        // The id must be set before the map insert below, because the chip is keyed by its id.
        child.setId(View.generateViewId());
      }

      G2.a_2 checkableGroup = chipGroup.i;

      Chip chip = (Chip) child;
      ((HashMap) checkableGroup.c).put(chip.getId(), chip);
      if (chip.isChecked()) {
        checkableGroup.a(chip);
      }
      chip.setInternalOnCheckedChangeListener(
          new AppContext(checkableGroup, 5));
    }

    ViewGroup.OnHierarchyChangeListener listener = this.listener;
    if (listener != null) {
      listener.onChildViewAdded(parent, child);
    }
  }

  @Override
  public final void onChildViewRemoved(View parent, View child) {

    ChipGroup chipGroup = this.chipGroup;
    if (parent == chipGroup && child instanceof Chip) {
      G2.a_2 checkableGroup = chipGroup.i;

      Chip chip = (Chip) child;

      // The listener is cleared first, so a removed chip no longer reports check changes to the
      // group.
      chip.setInternalOnCheckedChangeListener(null);

      ((HashMap) checkableGroup.c).remove(Integer.valueOf(chip.getId()));

      ((HashSet) checkableGroup.d).remove(Integer.valueOf(chip.getId()));
    }

    ViewGroup.OnHierarchyChangeListener listener = this.listener;
    if (listener != null) {
      listener.onChildViewRemoved(parent, child);
    }
  }
}

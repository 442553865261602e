/*
 * Serves as a single DataSetObserver for several kinds of targets. The kind number fixed at
 * construction selects how the target is cast and what happens when its data changes or is
 * invalidated. Kind 0 drives CursorRecyclerAdapter's valid flag. Kinds 1, 2 and 4 refresh a
 * TabLayout, CursorAdapter or ViewPager. Kind 3 re-shows or dismisses a ListPopupWindow. Kind 5
 * and higher toggle an empty-list view for Bluetooth device lists.
 */
package app.chart;

import android.database.DataSetObserver;
import android.view.View;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivatec.settings.BluetoothDevicePreferenceV2;

import app.prefs.dialog.BluetoothDevicePickerDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ObserverAdapter extends DataSetObserver {
  /**
   * Decides the target's type; a kind that does not match the target's actual class fails with
   * ClassCastException on the first callback.
   */
  public final int kind;

  public final Object target;

  public ObserverAdapter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onChanged() {
    switch (this.kind) {
      case 0:
        super.onChanged();
        CursorRecyclerAdapter cursorRecyclerAdapter = (CursorRecyclerAdapter)this.target;
        cursorRecyclerAdapter.valid = true;
        cursorRecyclerAdapter.notifyDataSetChanged();
        return;
      case 1:
        TabLayout tabLayout = (TabLayout)this.target;
        callHidden(tabLayout, TabLayout.class, "populateFromPagerAdapter");
        return;
      case 2:
        CursorAdapter adapter = (CursorAdapter)this.target;
        setHidden(adapter, CursorAdapter.class, "mDataValid", true);
        adapter.notifyDataSetChanged();
        return;
      case 3:
        ListPopupWindow popup = (ListPopupWindow)this.target;
        // A change re-shows the popup only when it is already showing, so data changes never open
        // a hidden popup.
        if (popup.isShowing())
          popup.show(); 
        return;
      case 4:
        ViewPager viewPager = (ViewPager)this.target;
        callHidden(viewPager, ViewPager.class, "dataSetChanged");
        return;
      case 5:
        super.onChanged();
        BluetoothDevicePreferenceV2 bluetoothDevicePreferenceV2 = (BluetoothDevicePreferenceV2)this.target;
        // Kind 5 works on a preference's device adapter. Kinds above 5 fall through to the picker
        // dialog below, which toggles its footer row the same way.
        if (bluetoothDevicePreferenceV2.deviceAdapter.devices.size() > 0) {
          // The empty view shows only when there are no devices.
          bluetoothDevicePreferenceV2.emptyView.setVisibility(View.INVISIBLE);
          return;
        } 
        bluetoothDevicePreferenceV2.emptyView.setVisibility(View.VISIBLE);
        return;
    } 
    super.onChanged();
    BluetoothDevicePickerDialog prefsDialog = (BluetoothDevicePickerDialog)this.target;
    if (prefsDialog.adapter.devices.size() > 0) {
      prefsDialog.footerRow.setVisibility(View.INVISIBLE);
      return;
    } 
    prefsDialog.footerRow.setVisibility(View.VISIBLE);
  }

  @Override
  public void onInvalidated() {
    switch (this.kind) {
      case 0:
        super.onInvalidated();
        CursorRecyclerAdapter cursorRecyclerAdapter = (CursorRecyclerAdapter)this.target;
        cursorRecyclerAdapter.valid = false;
        cursorRecyclerAdapter.notifyDataSetChanged();
        return;
      case 1:
        TabLayout tabLayout = (TabLayout)this.target;
        callHidden(tabLayout, TabLayout.class, "populateFromPagerAdapter");
        return;
      case 2:
        CursorAdapter adapter = (CursorAdapter)this.target;
        setHidden(adapter, CursorAdapter.class, "mDataValid", false);
        adapter.notifyDataSetInvalidated();
        return;
      case 3:
        ListPopupWindow popup = (ListPopupWindow)this.target;
        popup.dismiss();
        return;
      case 4:
        ViewPager viewPager = (ViewPager)this.target;
        callHidden(viewPager, ViewPager.class, "dataSetChanged");
        return;
      // Kind 5 and higher have no invalidation handling beyond the base class.
      default:
        super.onInvalidated();
        return;
    } 
  }

  /**
   * Kinds 1, 2 and 4 are the libraries' own observers, which reach members that the libraries keep
   * to their packages; those members are reached here by reflection.
   */
  static void callHidden(Object target, Class owner, String name) {
    try {
      Method method = owner.getDeclaredMethod(name);
      method.setAccessible(true);
      method.invoke(target);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Like callHidden, this looks only at members declared directly on owner, not inherited ones,
   * and wraps any lookup or access failure in an IllegalStateException.
   */
  static void setHidden(Object target, Class owner, String name, boolean value) {
    try {
      Field field = owner.getDeclaredField(name);
      field.setAccessible(true);
      field.setBoolean(target, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}

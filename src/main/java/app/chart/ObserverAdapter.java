package app.chart;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivatec.settings.BluetoothDevicePreferenceV2;

import app.prefs.dialog.PrefsDialog;
import m.G0_2;

/**
 * One observer type serves several targets, and kind decides how target is cast. A wrong kind for
 * the target throws ClassCastException on the first notification.
 */
public final class ObserverAdapter extends DataSetObserver {
  public final int kind;

  public final Object target;

  public ObserverAdapter(Object paramObject, int paramInt) {
    this.kind = paramInt;
    this.target = paramObject;
  }

  @Override
  public final void onChanged() {
    switch (this.kind) {
      case 0:
        super.onChanged();
        CursorRecyclerAdapter cursorRecyclerAdapter = (CursorRecyclerAdapter)this.target;
        cursorRecyclerAdapter.valid = true;
        cursorRecyclerAdapter.d();
        return;
      case 1:
        TabLayout tabLayout = (TabLayout)this.target;
        tabLayout.g();
        return;
      case 2:
        S.a_2 adapter = (S.a_2)this.target;
        adapter.a = true;
        adapter.notifyDataSetChanged();
        return;
      case 3:
        // Change only refreshes the popup while it is showing; invalidation dismisses it outright.
        G0_2 popup = (G0_2)this.target;
        if (popup.H.isShowing())
          popup.f(); 
        return;
      case 4:
        ViewPager viewPager = (ViewPager)this.target;
        viewPager.e();
        return;
      case 5:
        super.onChanged();
        BluetoothDevicePreferenceV2 bluetoothDevicePreferenceV2 = (BluetoothDevicePreferenceV2)this.target;
        if (bluetoothDevicePreferenceV2.deviceAdapter.devices.count > 0) {
          // 4 is INVISIBLE and 0 is VISIBLE, so the empty view shows only when there are no
          // devices.
          bluetoothDevicePreferenceV2.emptyView.setVisibility(4);
          return;
        } 
        bluetoothDevicePreferenceV2.emptyView.setVisibility(0);
        return;
    } 
    // Every kind above 5 falls through to this PrefsDialog handling.
    super.onChanged();
    PrefsDialog prefsDialog = (PrefsDialog)this.target;
    if (prefsDialog.deviceAdapter.devices.count > 0) {
      prefsDialog.emptyView.setVisibility(4);
      return;
    } 
    prefsDialog.emptyView.setVisibility(0);
  }

  @Override
  public void onInvalidated() {
    switch (this.kind) {
      case 0:
        super.onInvalidated();
        CursorRecyclerAdapter cursorRecyclerAdapter = (CursorRecyclerAdapter)this.target;
        cursorRecyclerAdapter.valid = false;
        cursorRecyclerAdapter.d();
        return;
      case 1:
        TabLayout tabLayout = (TabLayout)this.target;
        tabLayout.g();
        return;
      case 2:
        S.a_2 adapter = (S.a_2)this.target;
        adapter.a = false;
        adapter.notifyDataSetInvalidated();
        return;
      case 3:
        G0_2 popup = (G0_2)this.target;
        popup.dismiss();
        return;
      case 4:
        ViewPager viewPager = (ViewPager)this.target;
        viewPager.e();
        return;
      default:
        super.onInvalidated();
        return;
    } 
  }
}

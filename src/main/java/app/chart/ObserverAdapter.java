package app.chart;

import android.database.DataSetObserver;

import androidx.appcompat.widget.ListPopupWindow;

import com.mivatec.settings.BluetoothDevicePreferenceV2;

import app.prefs.dialog.PrefsDialog;

/**
 * One observer type serves several targets, and kind decides how target is cast. A wrong kind for
 * the target throws ClassCastException on the first notification. The library's own observers of
 * TabLayout, CursorAdapter and ViewPager (kinds 1, 2 and 4) reach into package-private members and
 * are left to the libraries; the app builds none of them.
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
        cursorRecyclerAdapter.notifyDataSetChanged();
        return;
      case 3:
        // Change only refreshes the popup while it is showing; invalidation dismisses it outright.
        ListPopupWindow popup = (ListPopupWindow)this.target;
        if (popup.isShowing())
          popup.show(); 
        return;
      case 5:
        super.onChanged();
        BluetoothDevicePreferenceV2 bluetoothDevicePreferenceV2 = (BluetoothDevicePreferenceV2)this.target;
        if (bluetoothDevicePreferenceV2.deviceAdapter.devices.size() > 0) {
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
        cursorRecyclerAdapter.notifyDataSetChanged();
        return;
      case 3:
        ListPopupWindow popup = (ListPopupWindow)this.target;
        popup.dismiss();
        return;
      default:
        super.onInvalidated();
        return;
    } 
  }
}

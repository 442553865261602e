package app.ui;

import G2.m_2;
import G2.u_2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Message;
import android.preference.Preference;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.internal.NavigationMenuItemView;
import com.jalsarix.db.MatDbProvider;
import com.mivatec.fragments.preferences.S2tPreferenceCategory;
import com.mivatec.fragments.workouteditor.WorkoutEditortFragmentV7;

import l.n_2;

import m.h1_2;

import app.chart.Lap;
import app.laptime.LaptimeListFragment;
import app.laptime.LaptimeUnitPanel;
import app.ui.workout.SummaryAdapter;
import app.workouteditor.DeleteWorkoutAction;

/**
 * One click handler for many unrelated owners. kind picks the branch, and owner must be of the
 * type that branch casts to, or a ClassCastException follows.
 */
public final class ClickListener implements View.OnClickListener {

   public final Object owner;
   public final int kind;

   public ClickListener(final Object owner, final int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         ((EditText)this.owner).setText("");
         return;
      case 1: {
         NavigationMenuItemView itemView = (NavigationMenuItemView)view;
         u_2 presenter = (u_2)this.owner;
         m_2 menuAdapter = presenter.e;
         // The adapter's f flag is held true while the menu handles the item, and cleared
         // afterwards even when the item is not checked.
         boolean updated = true;
         if (menuAdapter != null) {
            menuAdapter.f = true;
         }

         n_2 itemData = itemView.getItemData();
         boolean handled = presenter.c.q(itemData, presenter, 0);
         // Only a checkable item that the menu reports handled becomes checked and triggers a
         // presenter refresh.
         if (itemData != null && itemData.isCheckable() && handled) {
            presenter.e.j(itemData);
         } else {
            updated = false;
         }

         menuAdapter = presenter.e;
         if (menuAdapter != null) {
            menuAdapter.f = false;
         }

         if (updated) {
            presenter.g();
         }

         return;
      }
      case 2: {
         int viewId = view.getId();
         LaptimeUnitPanel laptimeunitpanel = (LaptimeUnitPanel)this.owner;
         // Maps each button id to a column index. An unknown id keeps the previous selection but
         // still refreshes the buttons and the list.
         switch(viewId) {
         case 2131362780:
            laptimeunitpanel.selectedIndex = (1);
            break;
         case 2131362781:
            laptimeunitpanel.selectedIndex = (4);
            break;
         case 2131362782:
            laptimeunitpanel.selectedIndex = (2);
            break;
         case 2131362783:
            laptimeunitpanel.selectedIndex = (0);
            break;
         case 2131362784:
            laptimeunitpanel.selectedIndex = (3);
         }

         int selectedIndex = laptimeunitpanel.selectedIndex;
         int lengthUnit = laptimeunitpanel.lengthUnit;
         laptimeunitpanel.updateButtons(selectedIndex, lengthUnit);
         LaptimeListFragment listFragment = (LaptimeListFragment)laptimeunitpanel.fragment;
         if (listFragment != null) {
            int columnMode = laptimeunitpanel.selectedIndex;
            listFragment.setColumnMode(columnMode);
         }

         return;
      }
      case 3: {
         SummaryAdapter summaryAdapter = (SummaryAdapter)this.owner;
         if (summaryAdapter.listener != null) {
            Object tag = view.getTag();
            if (tag instanceof Lap[]) {
               Lap[] laps = (Lap[])tag;
               summaryAdapter.listener.showLapDialog(laps);
            }
         }

         return;
      }
      case 4: {
         S2tPreferenceCategory category = (S2tPreferenceCategory) this.owner;
         Preference.OnPreferenceClickListener clickListener = category.clickListener;
         if (clickListener != null) {
            clickListener.onPreferenceClick(category);
         }

         return;
      }
      case 5:
         ((AutoCompleteTextView)this.owner).setText("");
         return;
      case 6:
         ((DialogInterface)this.owner).dismiss();
         return;
      case 7: {
         DeleteWorkoutAction action = (DeleteWorkoutAction) this.owner;
         WorkoutEditortFragmentV7 fragment = action.fragment;
         long workoutId = fragment.workoutId;
         WorkoutEditortFragmentV7 editor = action.fragment;
         // A negative id means the workout was never stored, so nothing is deleted, but the screen
         // is still closed below.
         if (workoutId >= 0L) {
            ContentResolver resolver = fragment.activity.getContentResolver();
            long headerId = editor.workoutId;
            if (headerId >= 0L) {
               Uri.Builder headerBuilder = MatDbProvider.workoutHeaderIdUri.buildUpon();
               Uri headerUri = ContentUris.appendId(headerBuilder, headerId).build();
               ContentValues values = new ContentValues();
               // The header is marked as not in sync before its full data is deleted.
               values.put("insync", Boolean.FALSE);
               resolver.update(headerUri, values, "_id=?", new String[]{Long.toString(headerId)});
            } else {
               Log.e("MatDbProviderUtils", "setMatDbWorkoutHeaderInSyncFlag id=-1 ERROR");
            }

            long completeId = editor.workoutId;
            Uri.Builder completeBuilder = MatDbProvider.completeUri.buildUpon();
            resolver.delete(ContentUris.appendId(completeBuilder, completeId).build(), "", null);
         }

         // Throws if the callback is null, before the activity is finished.
         editor.callback.getClass();
         editor.getActivity().finish();
         return;
      }
      case 8: {
         com.google.android.material.datepicker.j_2 calendar = (com.google.android.material.datepicker.j_2)this.owner;
         int selector = calendar.e;
         // Toggles the selector between 1 and 2; any other value is left unchanged.
         if (selector == 2) {
            calendar.k0(1);
         } else if (selector == 1) {
            calendar.k0(2);
         }

         return;
      }
      case 9: {
         g.f_2 controller = (g.f_2)this.owner;
         Message message = null;
         if (view == controller.k && controller.m != null) {
            message = Message.obtain(controller.m);
         } else if (view == controller.o && controller.q != null) {
            message = Message.obtain(controller.q);
         } else if (view == controller.s && controller.u != null) {
            message = Message.obtain(controller.u);
         }

         if (message != null) {
            message.sendToTarget();
         }

         // Sent after any button message, whether one was found or not.
         controller.L.obtainMessage(1, controller.b).sendToTarget();
         return;
      }
      case 10:
         ((androidx.appcompat.view.ActionMode)this.owner).finish();
         return;
      case 11: {
         h1_2 presenter = ((Toolbar)this.owner).U;
         n_2 expandedItem;
         if (presenter == null) {
            expandedItem = null;
         } else {
            expandedItem = presenter.b;
         }

         if (expandedItem != null) {
            expandedItem.collapseActionView();
         }

         return;
      }
      default: {
         u2.e_2 dialog = (u2.e_2)this.owner;
         if (dialog.k) {
            if (!dialog.isShowing()) {
               return;
            }

            // The window-close-on-touch-outside attribute is read once and cached; n marks it as
            // read. The attribute defaults to true when the theme does not set it.
            if (!dialog.n) {
               TypedArray array = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
               boolean closeOnTouchOutside = array.getBoolean(0, true);
               dialog.m = closeOnTouchOutside;
               array.recycle();
               dialog.n = true;
            }

            if (dialog.m) {
               dialog.cancel();
            }
         }
      }
      }
   }
}

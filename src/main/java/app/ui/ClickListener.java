/*
 * Handles clicks for many unrelated owners through one View.OnClickListener, choosing the action
 * by the integer kind fixed at construction. onClick casts owner to the type that kind expects, so
 * pairing a kind with the wrong owner throws ClassCastException only when the view is clicked. The
 * actions clear a text field, pick a lap-time column, open a lap dialog, forward a preference
 * click, dismiss a dialog, delete a workout and close its editor, finish an action mode, or
 * collapse a toolbar's action view.
 */
package app.ui;

// G2.m_2 and G2.u_2, l.n_2 and m.h1_2 (material and appcompat internals): imported in ClickListenerParts.java.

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



import app.chart.Lap;
import app.laptime.LaptimeListFragment;
import app.laptime.LaptimeUnitPanel;
import app.ui.workout.SummaryAdapter;
import app.workouteditor.DeleteWorkoutAction;

public final class ClickListener implements View.OnClickListener {

   /**
    * The object the click acts on; its runtime type must match the cast used by the chosen kind.
    */
   public final Object owner;
   /**
    * Selects the branch in onClick; it is final, so one instance always performs the same action.
    */
   public final int kind;

   public ClickListener(final Object owner, final int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      // Kinds with no case here fall out of the switch, and the click does nothing.
      switch(this.kind) {
      case 0:
         ((EditText)this.owner).setText("");
         return;
      // Kind 1 (NavigationMenuPresenter's item click, its package-private menu and adapter): moved to ClickListenerParts.java.
      case 2: {
         int viewId = view.getId();
         LaptimeUnitPanel laptimeunitpanel = (LaptimeUnitPanel)this.owner;
         // Maps each of five button ids to a column index from 0 to 4; an unknown id leaves
         // selectedIndex unchanged, and the buttons and list are still refreshed with that old
         // value.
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
         // The list is only told about the new column when the panel has a fragment attached; the
         // buttons are redrawn either way.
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
            // The laps travel on the clicked view's tag, so a view without a Lap array tag, or an
            // adapter without a listener, makes the click do nothing.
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
            // The category passes itself as the clicked preference.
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
         // fragment and editor are the same action.fragment; a workoutId below zero means no
         // stored workout, so nothing is written or deleted, yet the activity still finishes
         // below.
         long workoutId = fragment.workoutId;
         WorkoutEditortFragmentV7 editor = action.fragment;
         if (workoutId >= 0L) {
            ContentResolver resolver = fragment.activity.getContentResolver();
            long headerId = editor.workoutId;
            // Clears the header row's insync flag, addressing the row both by the id appended to
            // the URI and by an _id selection argument.
            if (headerId >= 0L) {
               Uri.Builder headerBuilder = MatDbProvider.workoutHeaderIdUri.buildUpon();
               Uri headerUri = ContentUris.appendId(headerBuilder, headerId).build();
               ContentValues values = new ContentValues();
               values.put("insync", Boolean.FALSE);
               resolver.update(headerUri, values, "_id=?", new String[]{Long.toString(headerId)});
            } else {
               Log.e("MatDbProviderUtils", "setMatDbWorkoutHeaderInSyncFlag id=-1 ERROR");
            }

            long completeId = editor.workoutId;
            Uri.Builder completeBuilder = MatDbProvider.completeUri.buildUpon();
            // Deletes the complete record at the id appended to completeUri, with an empty
            // selection.
            resolver.delete(ContentUris.appendId(completeBuilder, completeId).build(), "", null);
         }

         editor.callback.getClass();
         // Closes the editor's host activity whether or not a deletion happened.
         editor.getActivity().finish();
         return;
      }
      // Kinds 8 (MaterialCalendar's selector toggle) and 9 (AlertController's buttons): moved to ClickListenerParts.java.
      case 10:
         ((androidx.appcompat.view.ActionMode)this.owner).finish();
         return;
      case 11: {
         // Toolbar's collapse button: its copy (the private expanded-menu presenter) moved to ClickListenerParts.java.
         ((Toolbar)this.owner).collapseActionView();

         return;
      }
      // The default kind (BottomSheetDialog's touch-outside click, its private flags): moved to ClickListenerParts.java.
      }
   }
}

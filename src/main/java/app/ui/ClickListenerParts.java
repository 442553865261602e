/*
 * Dispatches a click by kind. Each case casts owner to the type that kind expects, then reads or
 * updates that object's fields and calls its methods directly. This class keeps no state of its
 * own between clicks.
 */
package app.ui;

import G2.m_2;
import G2.u_2;

import l.n_2;

import m.h1_2;

/**
 * Out of the build for good: kinds 1, 8, 9, 11 and the default kind of ClickListener, moved here
 * unchanged. Each copies a library click handler that reads private or package-private members,
 * which no version of the library opens: kind 1 is NavigationMenuPresenter's item click (its
 * package-private menu and adapter), kind 8 is MaterialCalendar's selector toggle (package-private
 * toggleVisibleSelector and CalendarSelector), kind 9 is appcompat's package-private AlertController
 * button handler, kind 11 is Toolbar's collapse button (its private expanded-menu presenter; kind 11
 * now calls the public Toolbar.collapseActionView(), which does the same), and the default kind is
 * BottomSheetDialog's touch-outside click (package-private cancelable, private
 * canceledOnTouchOutside). The libraries run these jobs themselves; nothing in the app constructs
 * kinds 1, 8, 9 or the default kind.
 */
final class ClickListenerParts {

   public final void onClick(View view) {
      switch(this.kind) {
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
         // q receives the item, the presenter and 0; its boolean result is the last of the three
         // conditions for calling j below.
         boolean handled = presenter.c.q(itemData, presenter, 0);
         // Only a checkable item that the menu reports handled becomes checked and triggers a
         // presenter refresh.
         if (itemData != null && itemData.isCheckable() && handled) {
            presenter.e.j(itemData);
         } else {
            updated = false;
         }

         // e is read again instead of reusing menuAdapter, so f is cleared on whatever adapter the
         // presenter holds once q has run.
         menuAdapter = presenter.e;
         if (menuAdapter != null) {
            menuAdapter.f = false;
         }

         if (updated) {
            presenter.g();
         }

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
         // Buttons are matched by identity against k, o and s. The first match whose paired
         // message (m, q or u) is non-null is copied with Message.obtain, so the stored message
         // itself is never sent and stays reusable.
         if (view == controller.k && controller.m != null) {
            message = Message.obtain(controller.m);
         } else if (view == controller.o && controller.q != null) {
            message = Message.obtain(controller.q);
         } else if (view == controller.s && controller.u != null) {
            message = Message.obtain(controller.u);
         }

         if (message != null) {
            // sendToTarget delivers the copy to the handler named in the original message.
            message.sendToTarget();
         }

         // Sent after any button message, whether one was found or not.
         controller.L.obtainMessage(1, controller.b).sendToTarget();
         return;
      }
      case 11: {
         h1_2 presenter = ((Toolbar)this.owner).U;
         n_2 expandedItem;
         // Either a null U or a null b leaves expandedItem null, so collapseActionView is skipped.
         if (presenter == null) {
            expandedItem = null;
         } else {
            expandedItem = presenter.b;
         }

         if (expandedItem != null) {
            expandedItem.collapseActionView();
         }
      }
      default: {
         u2.e_2 dialog = (u2.e_2)this.owner;
         // k gates the whole block: with k false the click is ignored, and with k true a dialog
         // that is no longer showing is left alone as well.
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
               // recycle comes after getBoolean because a recycled TypedArray must not be read
               // again.
               array.recycle();
               dialog.n = true;
            }

            // cancel runs only when the cached m is true, so a theme that sets the attribute to
            // false makes outside taps do nothing.
            if (dialog.m) {
               dialog.cancel();
            }
         }
      }
      }
   }
}

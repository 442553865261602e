/*
 * Reacts to each global layout pass of a view tree and, by kind, adjusts the target it holds. The
 * kinds handle the inset padding and foregrounds of a navigation view, showing menu popups again
 * or dismissing them after their anchor changed, a one-time spinner popup, and a dropdown's width
 * and visibility. Each branch casts target to its own type, so kind and target must be created as
 * a pair.
 */
package app.share2;

import app.material.DimensionUtils;
import app.material.MonthOwner;
import app.menu.MenuPopupEntry;
import app.menu.NestedMenuPopup;
import app.menu.SingleMenuPopup;
import app.support.DropDownPopup;
import app.support.DropDownSpinner;
import android.view.ViewTreeObserver;

/**
 * Out of the build for good: kinds 1, 6, 7, 8 and the default of LayoutListener, moved here unchanged.
 * Kind 1 copies material's NavigationView inset listener and reads its private fields (tmpLocation,
 * presenter, the inset flags); kinds 6 and 7 copy appcompat's CascadingMenuPopup and StandardMenuPopup
 * listeners, classes appcompat keeps package-private; kind 8 and the default copy AppCompatSpinner's
 * listeners, which read its private DropdownPopup and mPopup. No version of those libraries opens them,
 * and the libraries run these jobs themselves. Nothing in the app constructs these kinds.
 */
final class LayoutListenerParts implements ViewTreeObserver.OnGlobalLayoutListener {

	public final void onGlobalLayout() {
		
		Activity context;
		switch (this.kind) {
			case 1: {
				NavigationView navigationView = (NavigationView) this.target;
				// The array n is filled in place with the screen x and y, which avoids an
				// allocation on every layout pass.
				navigationView.getLocationOnScreen(navigationView.n);
				int[] iArr = navigationView.n;
				// A view whose top sits at screen y 0 is treated as lying behind the status bar.
				boolean atTop = iArr[1] == 0;
				// monthOwner carries the header, content view and top inset that the padding step
				// reads.
				MonthOwner monthOwner = navigationView.j;
				boolean wasAtTop = monthOwner.behindStatusBar;
				boolean drawLeft = true;

				// Padding changes only when that state flips. The top inset applies only with an
				// empty header and the view behind the status bar.
				if (wasAtTop != atTop) {
					monthOwner.behindStatusBar = atTop;

					int paddingTop = monthOwner.headerLayout.getChildCount() > 0 || !monthOwner.behindStatusBar ? 0 : monthOwner.topInset;
					View view = monthOwner.contentView;
					// Left and right padding are reset to 0, and the bottom padding is kept.
					view.setPadding(0, paddingTop, 0, view.getPaddingBottom());
				}

				// The top foreground uses the freshly measured atTop, even when the padding step
				// was skipped.
				navigationView.setDrawTopInsetForeground(atTop && navigationView.r);
				// For example, a width of 300 at x -300 gives 300 + (-300) = 0, so the left inset
				// is still drawn, while x 40 turns it off.
				int xCoord = iArr[0];
				// The left inset is drawn when the view starts at x 0 or lies entirely left of the
				// screen (x = -width).
				if (xCoord != 0 && navigationView.getWidth() + xCoord != 0) {
					drawLeft = false;
				}

				navigationView.setDrawLeftInsetForeground(drawLeft);
				Context baseContext = navigationView.getContext();

				// walk up the context wrappers to find the hosting activity
				while (true) {
					// Unwraps ContextWrapper layers until an Activity appears. A chain ending in a
					// plain Context yields null and skips the bottom and right insets.
					if (!(baseContext instanceof ContextWrapper)) {
						context = null;
						break;
					}

					if (baseContext instanceof Activity) {
						context = (Activity) baseContext;
						break;
					}

					baseContext = ((ContextWrapper) baseContext).getBaseContext();
				}

				if (context != null) {
					Rect bounds = DimensionUtils.getWindowBounds(context);
					// As checked below, a window 1080 wide with a view 300 wide draws the right
					// inset only at x 780 or x 1080.
					boolean drawRight = true;

					// For example, a window 2000 high, a view 1800 high and y 200 mean the view
					// touches the bottom.
					int atBottom = bounds.height() - navigationView.getHeight() == iArr[1] ? 1 : 0;
					// A fully transparent navigation bar colour counts as no visible bar.
					int navBarVisible = Color.alpha(context.getWindow().getNavigationBarColor()) != 0 ? 1 : 0;

					navigationView.setDrawBottomInsetForeground(atBottom != 0 && navBarVisible != 0 && navigationView.s);

					// The right inset is drawn when the view starts at the window's right edge or
					// its right edge meets it.
					if (bounds.width() != iArr[0] && bounds.width() - navigationView.getWidth() != iArr[0]) {
						drawRight = false;
					}

					navigationView.setDrawRightInsetForeground(drawRight);
					return;
				}
				return;
			}
			case 6: {
				NestedMenuPopup menuPopup = (NestedMenuPopup) this.target;
				// Nothing is done unless menus are showing and the first one is not modal.
				if (!menuPopup.isShowing() || menuPopup.showingMenus.size() <= 0 || ((MenuPopupEntry) menuPopup.showingMenus.get(0)).window.modal) {
					return;
				}

				View anchorView = menuPopup.shownAnchorView;
				// Menus follow a still-visible anchor and are shown again. A hidden or detached
				// anchor closes them all.
				if (anchorView != null && anchorView.isShown()) {
					ArrayList subMenuList = menuPopup.showingMenus;
					// Every showing submenu is shown again, not only the first, so the whole
					// cascade follows the anchor.
					for (Object entry : subMenuList) {
						MenuPopupEntry subMenu = (MenuPopupEntry) entry;
						subMenu.window.show();
					}
				} else {
					menuPopup.dismiss();
				}
				return;
			}
			case 7: {
				SingleMenuPopup popupDatePicker = (SingleMenuPopup) this.target;

				// A modal popup is left alone. A non-modal popup follows its anchor or closes when
				// the anchor is gone.
				if (popupDatePicker.isShowing() && !popupDatePicker.popup.modal) {
					View s = popupDatePicker.shownAnchorView;
					if (s != null && s.isShown()) {
						popupDatePicker.popup.show();
					} else {
						popupDatePicker.dismiss();
					}
				}
				return;
			}
			case 8: {
				DropDownSpinner spinner = (DropDownSpinner) this.target;

				// Shows the popup at most once, then unregisters.
				if (!spinner.getInternalPopup().isShowing()) {
					// Passing the spinner's text direction and alignment lays the popup out the
					// same way as the spinner.
					int textDirection = spinner.getTextDirection();
					int textAlignment = spinner.getTextAlignment();
					spinner.popup.show(textDirection, textAlignment);
				}

				// The listener removes itself whether or not it showed the popup, so it acts on
				// only one layout pass per registration.
				ViewTreeObserver viewTreeObserver2 = spinner.getViewTreeObserver();
				if (viewTreeObserver2 != null) {
					viewTreeObserver2.removeOnGlobalLayoutListener(this);
				}
				return;
			}
			default: {
				// target must be a DropDownPopup, because the default branch takes every kind not
				// listed.
				DropDownPopup popup = (DropDownPopup) this.target;
				View anchorView2 = popup.anchorView;
				popup.getClass();
				// The popup is shown only when the anchor is attached and partly visible. The
				// width is computed before showing so it fits the current layout.
				if (anchorView2.isAttachedToWindow() && anchorView2.getGlobalVisibleRect(popup.visibleRect)) {
					popup.computeContentWidth();
					popup.show();
				} else {
					popup.dismiss();
				}
				return;
			}
		}
	}
}

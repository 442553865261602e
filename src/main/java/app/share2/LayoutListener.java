package app.share2;

import androidx.core.content.ContextCompat;

import app.material.DimensionUtils;

import app.material.MonthOwner;

import app.chart.ViewCallback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.google.android.material.navigation.NavigationView;
import com.mivatec.share.presentation.ShareActivity;

import app.pager.WorkoutFragment;
import workout.list.WorkoutListFragment;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import app.menu.MenuPopupEntry;
import app.menu.NestedMenuPopup;
import app.menu.SingleMenuPopup;

import app.support.DropDownPopup;
import app.support.DropDownSpinner;

import app.billing.model.SharedStateHolder;

import app.dialogs2.SelectTrainingDialog;

/**
 * The kind decides which view reacts to a global layout pass and whether the listener unregisters
 * itself.
 */
public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public final int kind;
	public final Object target;

	public LayoutListener(final Object target, final int id) {
		this.kind = id;
		this.target = target;
	}

	@Override
	public final void onGlobalLayout() {
		
		Activity context;
		switch (this.kind) {
			case 0: {
				ShareActivity shareActivity = (ShareActivity) this.target;

				ViewTreeObserver viewTreeObserver = shareActivity.mapControlsPanel.getViewTreeObserver();
				// Unregistered first, so the refresh runs only after the first layout.
				viewTreeObserver.removeOnGlobalLayoutListener(this);
				shareActivity.refreshUi();
				return;
			}
			case 1: {
				NavigationView navigationView = (NavigationView) this.target;
				navigationView.getLocationOnScreen(navigationView.n);
				int[] iArr = navigationView.n;
				// A view whose top sits at screen y 0 is treated as lying behind the status bar.
				boolean atTop = iArr[1] == 0;
				MonthOwner monthOwner = navigationView.j;
				boolean wasAtTop = monthOwner.behindStatusBar;
				boolean drawLeft = true;

				// Padding changes only when that state flips. The top inset applies only with an
				// empty header and the view behind the status bar.
				if (wasAtTop != atTop) {
					monthOwner.behindStatusBar = atTop;

					int paddingTop = monthOwner.headerLayout.getChildCount() > 0 || !monthOwner.behindStatusBar ? 0 : monthOwner.topInset;
					View view = monthOwner.contentView;
					view.setPadding(0, paddingTop, 0, view.getPaddingBottom());
				}

				navigationView.setDrawTopInsetForeground(atTop && navigationView.r);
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
			case 2: {
				SharedStateHolder sharedStateHolder = (SharedStateHolder) this.target;
				ViewCallback viewCallback = (ViewCallback) sharedStateHolder.secondary;
				// The callback is optional. The listener unregisters after the first pass either
				// way.
				if (viewCallback != null) {
					viewCallback.onViewChanged((View) sharedStateHolder.primary);
				}

				View primaryView = (View) sharedStateHolder.primary;

				ViewTreeObserver vto = primaryView.getViewTreeObserver();
				vto.removeOnGlobalLayoutListener(this);
				return;
			}
			case 3: {
				SelectTrainingDialog selectTrainingDialog = (SelectTrainingDialog) this.target;
				// Direction 1 checks downward scrolling. Content that is fully scrolled or that
				// fits hides the arrow (4 is INVISIBLE) and enables the positive button (-1).
				// Otherwise the arrow shows (0 is VISIBLE) and the positive button is disabled.
				// The negative button (-2) stays enabled in both branches. The listener stays
				// registered so this is rechecked on each layout.
				if (!selectTrainingDialog.scrollView.canScrollVertically(1)) {
					selectTrainingDialog.scrollButton.setVisibility(4);
					Button positiveButton = ((AlertDialog) selectTrainingDialog.getDialog()).getButton(-1);
					positiveButton.setEnabled(true);
					positiveButton.setTextColor(ContextCompat.getColor(selectTrainingDialog.context, 2131100575));
					Button negativeButton = ((AlertDialog) selectTrainingDialog.getDialog()).getButton(-2);
					negativeButton.setEnabled(true);
					negativeButton.setTextColor(ContextCompat.getColor(selectTrainingDialog.context, 2131100575));
				} else {
					selectTrainingDialog.scrollButton.setVisibility(0);
					Button positiveButton = ((AlertDialog) selectTrainingDialog.getDialog()).getButton(-1);
					positiveButton.setEnabled(false);
					positiveButton.setTextColor(ContextCompat.getColor(selectTrainingDialog.context, 2131100622));
					Button negativeButton = ((AlertDialog) selectTrainingDialog.getDialog()).getButton(-2);
					negativeButton.setEnabled(true);
					negativeButton.setTextColor(ContextCompat.getColor(selectTrainingDialog.context, 2131100575));
				}
				return;
			}
			case 4: {
				WorkoutFragment workoutFragment = (WorkoutFragment) this.target;
				View adView = workoutFragment.adView;
				if (adView != null) {
					int height = adView.getHeight();
					// The listener stays registered until a positive height different from the
					// stored one appears. That height is then saved under "AdHeight".
					if (height > 0 && workoutFragment.adHeight != height) {
						workoutFragment.adHeight = height;
						View view3 = workoutFragment.adView;

						ViewTreeObserver viewTreeObserver3 = view3.getViewTreeObserver();
						viewTreeObserver3.removeOnGlobalLayoutListener(this);

						SharedPreferences.Editor edit = workoutFragment.preferences.edit();
						edit.putInt("AdHeight", workoutFragment.adHeight);
						edit.apply();
					}
				}
				return;
			}
			case 5: {
				WorkoutListFragment workoutListFragment = (WorkoutListFragment) this.target;
				View adView2 = workoutListFragment.adView;
				if (adView2 != null) {
					int height2 = adView2.getHeight();
					// Same rule as the workout fragment, saving to this fragment's preferences.
					if (height2 > 0 && workoutListFragment.adHeight != height2) {
						workoutListFragment.adHeight = height2;
						View view4 = workoutListFragment.adView;

						ViewTreeObserver viewTreeObserver4 = view4.getViewTreeObserver();
						viewTreeObserver4.removeOnGlobalLayoutListener(this);

						SharedPreferences.Editor edit2 = workoutListFragment.prefs.edit();
						edit2.putInt("AdHeight", workoutListFragment.adHeight);
						edit2.apply();
					}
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
					int textDirection = spinner.getTextDirection();
					int textAlignment = spinner.getTextAlignment();
					spinner.popup.show(textDirection, textAlignment);
				}

				ViewTreeObserver viewTreeObserver2 = spinner.getViewTreeObserver();
				if (viewTreeObserver2 != null) {
					viewTreeObserver2.removeOnGlobalLayoutListener(this);
				}
				return;
			}
			default: {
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

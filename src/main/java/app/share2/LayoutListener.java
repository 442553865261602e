/*
 * One global-layout listener whose kind selects the target object and the reaction. Kinds 0 and 2
 * detach on their first callback and then refresh or notify. Kinds 4 and 5 stay attached until the
 * ad view reports a new positive height, which they store and persist. Kind 3 never detaches and
 * re-evaluates the dialog buttons on every layout pass.
 */
package app.share2;

import androidx.core.content.ContextCompat;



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



import app.billing.model.SharedStateHolder;

import app.dialogs2.SelectTrainingDialog;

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
				// target must be the ShareActivity whose mapControlsPanel observer this listener
				// was added to. Removal from any other observer would leave it registered.
				ShareActivity shareActivity = (ShareActivity) this.target;

				ViewTreeObserver viewTreeObserver = shareActivity.mapControlsPanel.getViewTreeObserver();
				// Detaching before refreshUi means layout passes caused by the refresh do not call
				// back into this case.
				viewTreeObserver.removeOnGlobalLayoutListener(this);
				shareActivity.refreshUi();
				return;
			}
			// Kind 1 (NavigationView's inset listener) is in LayoutListenerParts: it reads NavigationView's private fields.
			case 2: {
				SharedStateHolder sharedStateHolder = (SharedStateHolder) this.target;
				ViewCallback viewCallback = (ViewCallback) sharedStateHolder.secondary;
				// The callback is optional, but the listener is removed from the primary view's
				// observer either way, so this case runs once. primary must be a non-null View.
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
				// canScrollVertically(1) is false once the view is at the bottom or cannot scroll
				// at all. Then the scroll hint hides and both buttons are enabled.
				if (!selectTrainingDialog.scrollView.canScrollVertically(1)) {
					selectTrainingDialog.scrollButton.setVisibility(View.INVISIBLE);
					Button positiveButton = ((AlertDialog) selectTrainingDialog.getDialog()).getButton(-1);
					positiveButton.setEnabled(true);
					positiveButton.setTextColor(ContextCompat.getColor(selectTrainingDialog.context, 2131100575));
					Button negativeButton = ((AlertDialog) selectTrainingDialog.getDialog()).getButton(-2);
					negativeButton.setEnabled(true);
					negativeButton.setTextColor(ContextCompat.getColor(selectTrainingDialog.context, 2131100575));
				} else {
					selectTrainingDialog.scrollButton.setVisibility(View.VISIBLE);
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
					// A height of 0 means the ad is not measured yet, so the listener stays
					// attached. Example: stored 0 and measured 150 sets adHeight to 150, detaches,
					// and saves 150 under "AdHeight". An unchanged height keeps the listener
					// registered.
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
					// Same rule as kind 4 for the list fragment, which keeps its preferences in
					// prefs.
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
			// Kind 6 (CascadingMenuPopup's listener) is in LayoutListenerParts: appcompat keeps that class package-private.
			// Kind 7 (StandardMenuPopup's listener) is in LayoutListenerParts: appcompat keeps that class package-private.
			// Kind 8 (AppCompatSpinner's listener) is in LayoutListenerParts: it reads the spinner's private popup.
			// The default kind (DropdownPopup's listener) is in LayoutListenerParts: AppCompatSpinner keeps that class private.
		}
	}
}

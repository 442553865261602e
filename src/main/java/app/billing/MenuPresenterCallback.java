/*
 * One class serves three unrelated roles, and the role is chosen by which method is called: a menu
 * callback whose `target` is a `ToolbarBarController`, a shortcut matcher whose `target` is a
 * `DirectionAlgorithm`, and a billing logger whose `target` is a `Transport`. Each method casts
 * `target` to its own type, so a call that does not match what was stored throws
 * `ClassCastException`. The `closing` flag also changes meaning by role. It is a re-entry guard
 * while a menu closes, the fallback answer for shortcut matching, and a "skip logging" switch for
 * billing.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.zze;
import com.google.android.gms.internal.play_billing.zzlk;

import app.appbar.ActionMenuView;
import app.appbar.ToolbarBarController;
import com.google.android.datatransport.Transport;
import app.menu.MenuCallback;
import app.menu.MenuPopup;
import app.menu.PanelMenu;
import app.text.DirectionAlgorithm;
import app.widget.OverflowPresenter;
import com.google.android.datatransport.Event;

public final class MenuPresenterCallback implements MenuCallback {
    public boolean closing;
    public Object target;

    public MenuPresenterCallback() {
    }

    public MenuPresenterCallback(Object target) {
        this.target = target;
    }

    public MenuPresenterCallback(DirectionAlgorithm algorithm, boolean closing) {
        this(algorithm);
        this.closing = closing;
    }

    public MenuPresenterCallback(boolean closing, String str) {
        this.closing = closing;
        this.target = str;
    }

    public final boolean isClosing() {
        return this.closing;
    }

    @Override
    public final void onCloseMenu(PanelMenu menu, boolean allMenusAreClosing) {
        // A nested call made while this close is still in progress returns at once, so the
        // panel-closed notification is sent only once per close.
        if (this.closing) {
            return;
        }
        this.closing = true;
        ToolbarBarController controller = (ToolbarBarController) this.target;
        ActionMenuView actionMenuView = controller.toolbarWrapper.toolbar.menuView;
        if (actionMenuView != null) {
            OverflowPresenter menuHelper = actionMenuView.y;
            if (menuHelper != null) {
                menuHelper.hideOverflow();
                MenuPopup popup = menuHelper.subMenuPopup;
                if (popup != null && popup.isShowing()) {
                    popup.popupWindow.dismiss();
                }
            }
        }
        // Uses the same panel id that `onOpenMenu` passes, so open and close events pair up at the
        // window callback.
        controller.windowCallback.onPanelClosed(108, menu);
        // Clearing the flag here lets the next, separate close go through.
        this.closing = false;
    }

    @Override
    public final boolean onOpenMenu(PanelMenu menu) {
        ((ToolbarBarController) this.target).windowCallback.onMenuOpened(108, menu);
        return true;
    }

    public final boolean matchesShortcut(CharSequence charSequence, int i) {
        // `i` must lie within 0..length. For a length-5 sequence, `i` = 5 passes and `i` = 6
        // throws.
        if (charSequence == null || i < 0 || charSequence.length() - i < 0) {
            throw new IllegalArgumentException();
        }
        DirectionAlgorithm algorithm = (DirectionAlgorithm) this.target;
        if (algorithm == null) {
            return isClosing();
        }
        int size = algorithm.checkDirection(charSequence, i);
        // The check result maps as follows: 0 gives true, 1 gives false, and any other value falls
        // back to the `closing` flag. For example, 2 with `closing` false gives false.
        return size != 0 ? size != 1 ? isClosing() : false : true;
    }

    public final void logBillingEvent(zzlk logEvent) {
        // When `closing` is set, every event is dropped with a log line instead of being sent.
        if (this.closing) {
            zze.zzl("BillingLogger", "Skipping logging since initialization failed.");
            return;
        }
        // Any `Throwable` from `send` is caught and logged, so a logging failure never reaches the
        // caller.
        try {
            ((Transport) this.target).send(Event.ofData(logEvent));
        } catch (Throwable unused) {
            zze.zzl("BillingLogger", "logging failed.");
        }
    }
}

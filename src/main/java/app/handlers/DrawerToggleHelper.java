/*
 * Drives the navigation drawer and the toolbar arrow that mirrors it. Slide events feed a clamped
 * offset into a DrawerArrowDrawable. syncState reads whether the start drawer is open and pushes
 * the drawable and a content description to the action bar through the BillingParams delegate.
 * Opening or closing the drawer invalidates the host's options menu, and closing also shows the
 * fragment for the host's current mode. toggleDrawer opens or closes the start drawer without
 * going against its lock mode.
 */
package app.handlers;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

import app.dispatch.BillingParams;
import com.mivatec.activity.MainActivity;

public final class DrawerToggleHelper implements DrawerLayout.DrawerListener {

    /**
     * Built from the activity's AppCompat delegate when the activity provides one, and otherwise
     * from the activity itself; the two forms differ only in their second argument.
     */
    public final BillingParams delegate;

    public final int closeDescRes;
    public final DrawerArrowDrawable arrowDrawable;
    public final int openDescRes;

    public final DrawerLayout drawer;
    public final MainActivity host;
    /**
     * Set once the home-as-up warning has been logged, so each instance logs it at most once.
     */
    public boolean warned;


    public DrawerToggleHelper(MainActivity mainActivity, Activity activity, DrawerLayout drawer) {
        this.host = mainActivity;
        this.warned = false;
        // Precondition: an activity that is a DelegateProvider must also be an AppCompatActivity,
        // because it is cast to one.
        this.delegate = activity instanceof ActionBarDrawerToggle.DelegateProvider ?
                new BillingParams(
                        ((AppCompatActivity) (ActionBarDrawerToggle.DelegateProvider)activity).getDelegate(),
                        27) :
                new BillingParams(activity, 26);

        this.drawer = drawer;
        this.openDescRes = 2131952531;
        this.closeDescRes = 2131952531;

        // Created from the delegate's themed context, so the arrow takes its styling from the
        // action bar's theme.
        this.arrowDrawable = new DrawerArrowDrawable(
                delegate.getThemedContext());
        delegate.getHomeAsUpIndicator();
    }


    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // Offsets outside 0..1 are clamped: -0.1 becomes 0, 1.2 becomes 1, and 0.4 is passed on
        // unchanged.
        float progress = Math.min(1.0f, Math.max(0.0f, slideOffset));
        applyOffset(progress);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        host.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        MainActivity act = host;
        act.supportInvalidateOptionsMenu();
        act.showFragment(act.mode);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }


    /**
     * The mirror flips only at the exact ends. Offsets in between keep the last setting, so after
     * a full open, 0.5 still draws mirrored and the arrow animates back from the side it reached.
     */
    public void applyOffset(float offset) {
        DrawerArrowDrawable drawable = arrowDrawable;
        if (offset == 1.0f) {
            drawable.setVerticalMirror(true);
        } else if (offset == 0.0f) {
            drawable.setVerticalMirror(false);
        }
        drawable.setProgress(offset);
    }

    public void syncState() {
        BillingParams bp = delegate;
        boolean open = drawer.isDrawerOpen(Gravity.START);

        if (open) {
            applyOffset(1.0f);
        } else {
            applyOffset(0.0f);
        }

        // An open drawer gets the close description and a closed one the open description; the
        // description names what a tap will do.
        int descRes = drawer.isDrawerOpen(Gravity.START) ?
                closeDescRes : openDescRes;

        // The check runs on every sync, but the flag stops repeat log lines.
        if (!warned && !bp.isHomeAsUpEnabled()) {
            Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
            warned = true;
        }
        bp.setHomeAsUpIndicatorAndDescription(arrowDrawable, descRes);
    }

    public void toggleDrawer() {
        DrawerLayout drawer = this.drawer;
        // A locked drawer is not toggled against its lock.
        int lockMode = drawer.getDrawerLockMode(Gravity.START);

        // A visible drawer locked open is not closed. It goes on to the open call below, which
        // leaves it open.
        if (drawer.isDrawerVisible(Gravity.START)) {
            if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                drawer.closeDrawer(Gravity.START);
                return;
            }
        }

        // A drawer locked closed is never opened here; unlocked or locked-open drawers are.
        if (lockMode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawer.openDrawer(Gravity.START);
        }
    }
}

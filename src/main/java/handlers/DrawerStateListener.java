/*
 * Adds drawer open and close callbacks to the navigation item callback, so one host handles all
 * three.
 */
package handlers;

import com.google.android.material.navigation.NavigationView;

/**
 * The host of the navigation drawer: told of the item chosen in the drawer, and when the drawer
 * opens or closes.
 */
public interface DrawerStateListener extends NavigationView.OnNavigationItemSelectedListener {
    void onOpened();

    void onClosed();
}

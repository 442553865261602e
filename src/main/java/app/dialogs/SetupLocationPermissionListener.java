package app.dialogs;

/**
 * The host of SetupLocationPermissionDialog, told when the user confirms the location permission
 * request.
 */
public interface SetupLocationPermissionListener {

    /**
     * showRationale true: ask for the permission again; false: send the user to system settings.
     */
    void onSetupLocationPermissionClicked(boolean showRationale);
}

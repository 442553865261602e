/*
 * Click handler for the setup permission buttons: the action code fixed at construction picks
 * which request onClick passes, with the clicked view, to a static method of
 * SetupPermissionsFragment.
 */
package com.mivatec.fragments.setup;

import android.view.View;

// Click listener for the permission buttons; action 0 requests fine location, anything else bluetooth.
public final class PermissionsClickListener implements View.OnClickListener {
    public final SetupPermissionsFragment setupPermissionsFragment;
    public final int action;

    public PermissionsClickListener(SetupPermissionsFragment setupPermissionsFragment, int n) {
        this.action = n;
        this.setupPermissionsFragment = setupPermissionsFragment;
    }

    @Override
    public final void onClick(View v) {
        // Only action 0 selects the fine-location request; every other value, negatives included,
        // falls through to the bluetooth request.
        switch (action) {
            case 0: {
                SetupPermissionsFragment.requestFineLocationPermission(setupPermissionsFragment, v);
                return;
            }
            default: {
                SetupPermissionsFragment.requestBluetoothPermissions(setupPermissionsFragment, v);
            }
        }
    }
}

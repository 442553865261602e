/*
 * Serves the two buttons of the photo bottom sheet in the equipment editor. Action 0 starts a
 * camera capture once the needed permissions are held, or requests them. Any other action launches
 * the system photo picker limited to images. In both cases the sheet is dismissed right after the
 * launch call, and results come back through the activity's launchers.
 */
package app.handlers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import com.mivatec.activity.EquipmentEditorActivity;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class EquipmentClickListener implements View.OnClickListener {

    public final int action;
    public final BottomSheetDialog dialog;
    public final EquipmentEditorActivity activity;


    public EquipmentClickListener(EquipmentEditorActivity activity, BottomSheetDialog dialog, int action) {
        this.action = action;
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // "Take Photo" action.
                final BottomSheetDialog d = dialog;
                final EquipmentEditorActivity act = activity;

                // Below Android 10 (API 29), capture needs both camera and write-storage
                // permission; if either is missing, both are requested in one launch.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
                        (ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(act, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    // request both permission at same time
                    act.cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
                } else if (ContextCompat.checkSelfPermission(act, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // From Android 10 on, only the camera permission is checked and requested.
                    act.cameraPermissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                } else {
                    // Capture starts directly only when the permissions are already held;
                    // otherwise the permission launcher's result decides.
                    act.capturePhoto();
                }
                // The sheet closes whether a capture or a permission request was started.
                d.dismiss();
                break;

            default:
                // "Choose Photo" action.
                final EquipmentEditorActivity activity = this.activity;
                final AppCompatDialog d2 = dialog;

                PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder();
                // ImageOnly keeps videos out of the picker.
                request.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE);
                activity.pickImageLauncher.launch(request.build());
                d2.dismiss();
                break;
        }
    }
}

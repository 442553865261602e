/*
 * Receives the equipment editor's activity results, chosen by kind. Kind 0 is a picked image Uri,
 * kind 1 a camera result, and any other kind a map of permission results. Images are loaded as
 * thumbnails into both the equipment's image and the photo view. Permission results either start
 * capturePhoto or show an alert listing the refused permissions.
 */
package app.handlers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.mivatec.activity.EquipmentEditorActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import app.listeners.DismissListener;

import java.util.Map;
import java.util.Set;

public final class EquipmentResultCallback implements ActivityResultCallback {

    public final int kind;
    public final EquipmentEditorActivity activity;


    public EquipmentResultCallback(EquipmentEditorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (kind) {
            case 0:
                final Uri uri = (Uri) result;
                final EquipmentEditorActivity act = activity;

                // The picker returns null when nothing is chosen, and then the current image is
                // kept.
                if (uri != null) {
                    Log.d("Selected Media URI", uri.toString());
                    Bitmap bitmap = EquipmentEditorActivity
                            .loadThumbnail(act.getApplicationContext(), uri);
                    act.equipment.image = bitmap;
                    act.photoView.setImageBitmap(bitmap);
                }
                break;

            case 1:
                final ActivityResult cameraResult = (ActivityResult) result;
                final EquipmentEditorActivity activity2 = activity;
                final EquipmentEditorActivity ctx = activity2;

                // The camera result carries no picture; the image is read from cameraImageUri,
                // which must be set before the capture is launched. A cancelled capture leaves the
                // current image.
                if (cameraResult.getResultCode() == Activity.RESULT_OK) {
                    Bitmap bitmap2 = EquipmentEditorActivity
                            .loadThumbnail(ctx.getApplicationContext(), ctx.cameraImageUri);
                    ctx.equipment.image = bitmap2;
                    ctx.photoView.setImageBitmap(bitmap2);
                }
                break;

            default:
                final Map permissionResults = (Map) result;
                final EquipmentEditorActivity activity3 = activity;

                // Starts true, so an empty result map counts as all granted and starts capture.
                boolean allGranted = true;
                StringBuilder errorMsg = new StringBuilder();
                for (Map.Entry entry : (Set<Map.Entry>) permissionResults.entrySet()) {
                    // A null or false value counts as refused.
                    if (!Boolean.TRUE.equals(entry.getValue())) {
                        allGranted = false;
                        String perm = (String) entry.getKey();
                        // Only the camera and write-storage permissions add a line. Any other
                        // refused permission still blocks capture but adds no text. For example,
                        // camera refused and storage granted gives one line from the string
                        // resource.
                        if (perm.equals("android.permission.CAMERA")) {
                            errorMsg.append(activity3.getString(2131952111)).append("\n");
                        } else if (perm.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            errorMsg.append("Please give Write Storage Permission\n");
                        }
                    }
                }
                if (allGranted) {
                    activity3.capturePhoto();
                } else {
                    String message = errorMsg.toString();
                    // Listener for the alert's single positive button.
                    DismissListener dismissListener = new DismissListener(7);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity3);
                    builder.setMessage(message);
                    builder.setPositiveButton(activity3.getString(2131952080), dismissListener);
                    builder.create().show();
                }
                break;
        }
    }
}

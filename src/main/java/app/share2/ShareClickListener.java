/*
 * Click listener for the share screen. The kind selects between taking a photo, picking an image,
 * and forwarding a snackbar action. Kinds 0 and 1 use launchers held by the ShareActivity target
 * and then dismiss the BottomSheetDialog passed as attached. Any other kind expects a Snackbar
 * target and a click listener as attached.
 */
package app.share2;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.mivatec.share.presentation.ShareActivity;

import androidx.core.content.ContextCompat;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class ShareClickListener implements View.OnClickListener {

	public final int kind;
	public final Object target;
	public final Object attached;

	public ShareClickListener(final int kind, final Object target, final Object attached) {
		this.kind = kind;
		this.target = target;
		this.attached = attached;
	}

	@Override
	public final void onClick(final View view) {

		final Object attached = this.attached;
		final Object target = this.target;

		switch (kind) {
			case 0: {
				// Below API 29, the camera path needs write-storage access too. If either
				// permission is missing, both are requested in one launch.
				int sdkInt = Build.VERSION.SDK_INT;
				ShareActivity shareActivity = (ShareActivity) target;
				ActivityResultLauncher launcher = shareActivity.permissionLauncher;

				// below Android 10 the camera also needs the storage permission
				if (sdkInt < 29 && (ContextCompat.checkSelfPermission(shareActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED
						|| ContextCompat.checkSelfPermission(shareActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)) {
					String[] arr = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
					launcher.launch(arr);
				} else if (ContextCompat.checkSelfPermission(shareActivity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
					String[] arr = {"android.permission.CAMERA"};
					launcher.launch(arr);
				} else {
					// capturePhoto runs only when the needed permissions are already granted.
					// Otherwise the outcome goes to permissionLauncher's callback.
					shareActivity.capturePhoto();
				}

				((BottomSheetDialog) attached).dismiss();
				return;
			}
			case 1: {
				final int defaultState2 = ShareActivity.DEFAULT_STATE;
				ShareActivity shareActivity = (ShareActivity) target;
				// Throws NullPointerException if target is null.
				shareActivity.getClass();
				// Restricts the system picker to images only.
				ActivityResultContracts.PickVisualMedia.ImageOnly mediaType = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
				PickVisualMediaRequest.Builder request = new PickVisualMediaRequest.Builder();
				request.setMediaType(mediaType);
				shareActivity.pickImageLauncher.launch(request.build());
				((BottomSheetDialog) attached).dismiss();
				return;
			}
			default: {
				BaseTransientBottomBar snackbar = (Snackbar) target;
				snackbar.getClass();
				((View.OnClickListener) attached).onClick(view);
				snackbar.dismiss();
			}
		}
	}
}

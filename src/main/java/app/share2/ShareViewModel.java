/*
 * Holds the share screen's state and exposes three LiveData streams taken from its
 * ShareRepository. setStatus writes a status code into the selected settings and persists it
 * through an AsyncActionTask with action code 7. FACTORY builds instances through
 * ShareViewModelFactory.
 */
package app.share2;

import android.graphics.Bitmap;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.AppContext;
import core.AppContext2;
import settings.ShareSettings;
import app.support.ShareRepository;
import app.task.AsyncActionTask;
import androidx.lifecycle.viewmodel.ViewModelInitializer;
import app.workout.Workout;

public final class ShareViewModel extends ViewModel {

	public static final ViewModelInitializer FACTORY = new ViewModelInitializer(ShareViewModel.class, new ShareViewModelFactory());

	public Bitmap cachedBitmap;
	public Bitmap previewBitmap;
	public ShareSettings selectedMedia;
	public Bitmap thumbnailBitmap;
	public Bitmap scaledBitmap;
	public boolean loading;
	public Workout pendingResult;
	public boolean ready;
	public final ShareRepository resolver;
	public final MutableLiveData settingsData;
	public final MutableLiveData bitmapData;
	public final MutableLiveData workoutData;
	/**
	 * Set to true by the picker and camera results, and cleared when a new bitmap arrives.
	 */
	public boolean mediaChanged = false;

	public ShareViewModel(final ShareRepository repository) {
		this.resolver = repository;
		// The casts require the repository's streams to be MutableLiveData instances.
		this.settingsData = (MutableLiveData) repository.shareSettingsData;
		this.bitmapData = (MutableLiveData) repository.imageData;
		this.workoutData = (MutableLiveData) repository.workoutData;
	}

	public final void setStatus(int status) {
		// Nothing is stored until selectedMedia is set, for example by the settings observer.
		if (this.selectedMedia == null) {
			return;
		}

		// The shared settings object is changed in place before the task persists it.
		this.selectedMedia.sourceKind = status;
		new AsyncActionTask(AppContext2.getInstance(), AppContext.getInstance(), this.resolver, this.selectedMedia, 7).start();
	}

}

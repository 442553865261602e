package app.share2;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import androidx.lifecycle.Z_2;

import app.support.ShareRepository;
import app.viewmodel.ExtrasBundle;

import app.callback.Transformer;

/**
 * The extras must hold an Application under this key. Any other value throws ClassCastException.
 */
public final class ShareViewModelFactory implements Transformer {

	@Override
	public final Object create(Object extras) {
		Context context = (Application) ((ExtrasBundle) extras).get(Z_2.d);
		ContentResolver contentResolver = context.getContentResolver();

		// The repository reads through the application's content resolver, not through an
		// activity's.
		ShareRepository repository = new ShareRepository(context, contentResolver);
		return new ShareViewModel(repository);
	}
}

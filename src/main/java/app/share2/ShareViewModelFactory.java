/*
 * Builds a ShareViewModel from CreationExtras. It reads the Application, then gives its context
 * and ContentResolver to a new ShareRepository.
 */
package app.share2;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import app.support.ShareRepository;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;

public final class ShareViewModelFactory implements Function1 {

	@Override
	public final Object invoke(Object extras) {
		// If the extras lack APPLICATION_KEY, the value is null and getContentResolver throws
		// NullPointerException.
		Context context = (Application) ((CreationExtras) extras).get(ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY);
		ContentResolver contentResolver = context.getContentResolver();

		// Each invocation creates a new repository, so view models do not share one.
		ShareRepository repository = new ShareRepository(context, contentResolver);
		return new ShareViewModel(repository);
	}
}

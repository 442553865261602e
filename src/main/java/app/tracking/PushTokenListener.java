/*
 * Plays two separate roles for one Context. As a completion listener, it takes a successful task's
 * String result as a messaging token, saves it in the default shared preferences under spmtkne,
 * and starts a BackgroundTask of kind 15 with the token on the thread pool executor. As a
 * SupportSQLiteOpenHelper factory, it builds framework open helpers whose database is placed in
 * the no-backup directory.
 */
package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import app.filebrowser.BackgroundTask;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

// Stores a newly received messaging token and hands it to a background task; also creates database open helpers.
public final class PushTokenListener implements OnCompleteListener, SupportSQLiteOpenHelper.Factory
{
	public final Context context;

	public PushTokenListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void onComplete(Task task)
	{
		// A failed task or a null token returns early, so nothing is stored and no task is
		// started.
		if (!task.isSuccessful())
		{
			return;
		}

		// The result is the new registration token
		String token = (String) task.getResult();

		if (token == null) return;

		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putString("spmtkne", token);

		editor.apply();

		BackgroundTask pushReporter = new BackgroundTask(15);
		// The task holds only a weak reference, and it refers to the application context rather
		// than the context passed in.
		pushReporter.owner = new WeakReference<>(context.getApplicationContext());
		pushReporter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{token});
	}

	@Override
	public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
		final Context context = this.context;
		Intrinsics.checkNotNullParameter(context, "context");
		SupportSQLiteOpenHelper.Callback callback = configuration.callback;
		Intrinsics.checkNotNullParameter(callback, "callback");
		String str = configuration.name;
		// A null or empty name is rejected because the no-backup directory option needs a named
		// file, so in-memory databases cannot be created through this factory.
		if (str == null || str.length() == 0) {
			throw new IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.".toString());
		}
		return new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context).name(str).callback(callback).noBackupDirectory(true).build());
	}
}

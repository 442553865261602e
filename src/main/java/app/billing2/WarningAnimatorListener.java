package app.billing2;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import app.billing.model.MatDbProviderUtils;

/**
 * Reads the latest weight of the body measurements in the background and hands it to the user
 * profile. The context and the profile are held weakly; once either is gone the result is dropped.
 */
public final class WarningAnimatorListener extends AsyncTask<Void, Void, Double> {
    public final WeakReference<Context> contextRef;
    public final WeakReference<UserProfile> profileRef;

    public WarningAnimatorListener(Context context, UserProfile profile) {
        this.contextRef = new WeakReference<>(context);
        this.profileRef = new WeakReference<>(profile);
    }

    @Override
    protected Double doInBackground(Void... voids) {
        Context context = this.contextRef.get();
        if (context == null) {
            return null;
        }
        return new MatDbProviderUtils(context).getLatestWeight();
    }

    @Override
    protected void onPostExecute(Double weight) {
        UserProfile profile = this.profileRef.get();
        if (profile != null && weight != null) {
            profile.setWeight(weight.floatValue());
        }
    }
}

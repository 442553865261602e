/*
 * Callback that is given the intent whose work is done.
 */
package app.dispatch2;

import android.content.Intent;

/**
 * Told when the work for an intent has finished.
 */
public interface ResultCallback {

    void onResult(Intent intent);
}

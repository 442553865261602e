package consent;

import android.app.Activity;

/**
 * A loaded consent form.
 */
public interface ConsentForm {

    /**
     * Shows the form; the listener hears when the user dismisses it.
     */
    void show(Activity activity, ConsentFormDismissListener listener);
}

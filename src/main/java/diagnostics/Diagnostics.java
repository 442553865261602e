/*
 * Every method is static and needs the calling Activity: show and showMessage put up a long Toast,
 * while launchPurchase, openUrl and openPage all start PremiumFeaturesActivity from that activity.
 */
package diagnostics;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.mivatec.activity.PremiumFeaturesActivity;

/**
 * What the screens show when a feature needs more: a note for the user, and the premium offer. The
 * offer opens only when its price is known, that is when the products have been loaded from Play.
 */
public final class Diagnostics {

    private Diagnostics() {
    }

    /** Shows the text to the user for a while. */
    public static void show(String text, Activity activity) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(String message, Activity activity) {
        show(message, activity);
    }

    /** Opens the premium offer; price is the monthly price that Play gave for it. */
    public static void launchPurchase(String price, Activity activity) {
        // An explicit intent with no extras, started from the given activity.
        activity.startActivity(new Intent(activity, PremiumFeaturesActivity.class));
    }

    public static void openUrl(String price, Activity activity) {
        launchPurchase(price, activity);
    }

    public static void openPage(String price, Activity activity) {
        launchPurchase(price, activity);
    }
}

package uris;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import org.acra.ErrorReporter;

import checks.Checks;
import config.ResultReceiverData;
import flags.FeatureFlags;
import reporting.Analytics;

public final class UriParser {

    /**
     * Parses every configured string into a Uri; entries that throw are logged and skipped, so the
     * result may be shorter than the input or empty.
     */
    public static ArrayList<Uri> parseUris(Context context, ResultReceiverData configuration) {
        Checks.checkNotNullParameter(configuration, "configuration");
        ArrayList<Uri> uris = new ArrayList<>();
        // configuration.values is assumed to hold strings; any other element type fails this cast.
        for (final String uriStr : (Iterable<String>) configuration.values) {
            final Uri uri;
            try {
                uri = Uri.parse(uriStr);
            } catch (Exception e) {
                ErrorReporter errorReporter = Analytics.errorReporter;
                ErrorReporter errorReporter2 = Analytics.errorReporter;
                FeatureFlags.logError("Failed to parse Uri " + uriStr, e);
                continue;
            }
            uris.add(uri);
        }
        return uris;
    }
}

/*
 * Turns each attachment URI string from the crash-report configuration into a Uri and returns the
 * results in their original order. Any string that throws while parsing is logged and skipped.
 */
package uris;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.config.CoreConfiguration;

import kotlin.jvm.internal.Intrinsics;

public final class UriParser {

    public static ArrayList<Uri> parseUris(Context context, CoreConfiguration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        ArrayList<Uri> uris = new ArrayList<>();
        // An empty attachment list gives an empty result. A failing string is dropped without
        // aborting the remaining entries.
        for (final String uriStr : configuration.getAttachmentUris()) {
            final Uri uri;
            try {
                uri = Uri.parse(uriStr);
            } catch (Exception e) {
                ACRA.log.e(ACRA.LOG_TAG, "Failed to parse Uri " + uriStr, e);
                continue;
            }
            uris.add(uri);
        }
        return uris;
    }
}

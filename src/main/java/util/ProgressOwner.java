/*
 * An immutable result: both fields are final and set once in the constructor, so a fetch outcome
 * cannot change after it is made.
 */
package util;

import android.net.Uri;

/**
 * A font fetched from a font provider: the result code of the fetch, 0 when it is ready, and the
 * uri of the font file.
 */
public final class ProgressOwner {
    public final int resultCode;
    public final Uri uri;

    public ProgressOwner(int resultCode, Uri uri) {
        this.resultCode = resultCode;
        this.uri = uri;
    }
}

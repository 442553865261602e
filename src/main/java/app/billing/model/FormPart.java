/*
 * Each constructor fills one pair of fields and sets the other pair to null. A form field thus has
 * a name and body but no typeface, and a typeface entry the reverse. The file name and content
 * type are set after construction.
 */
package app.billing.model;

import android.graphics.Typeface;

/**
 * A named part: a field of a multipart form with its body, or the emoji metadata of a typeface.
 */
public class FormPart {
    public final String name;
    public final Object body;
    public final Typeface typeface;
    public final Object metadata;
    /** The file name and content type a form field is sent with; null for none. */
    public String fileName;
    /**
     * Like fileName, it stays null until a caller sets it.
     */
    public String contentType;

    public FormPart(String name, Object body) {
        this.name = name;
        this.body = body;
        this.typeface = null;
        this.metadata = null;
    }

    public FormPart(Typeface typeface, Object metadata) {
        this.name = null;
        this.body = null;
        this.typeface = typeface;
        this.metadata = metadata;
    }
}

/*
 * apply shows the drawable it is passed on the view and leaves the drawable field as it was.
 */
package app.icons;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An icon asked for an image view: the drawable it has got so far, which apply puts on the view.
 */
public final class IconRequest {
    public final ImageView view;
    public Drawable drawable;

    public IconRequest(ImageView view) {
        this.view = view;
    }

    public void apply(Drawable drawable) {
        this.view.setImageDrawable(drawable);
    }
}

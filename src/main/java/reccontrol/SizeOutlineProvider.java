/*
 * An outline provider whose size is fixed at construction and not read from the view.
 */
package reccontrol;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * The outline of a RecControlView at its size: a pill of the view's width and height, which its
 * shadow and clipping follow.
 */
public final class SizeOutlineProvider extends ViewOutlineProvider {
    public final int width;
    public final int height;

    public SizeOutlineProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // A corner radius of half the height rounds both ends fully: 200 by 60 gives a radius of
        // 30.
        outline.setRoundRect(0, 0, width, height, height / 2f);
    }
}

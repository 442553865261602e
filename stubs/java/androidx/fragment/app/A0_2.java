package androidx.fragment.app;

import android.graphics.Rect;
import android.view.View;

/**
 * Stand-in for a fragment transition implementation under its shrunk name: j() sets the rect to
 * the bounds of the view on the screen.
 */
public final class A0_2 {
    private A0_2() {
    }

    public static void j(Rect rect, View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }
}

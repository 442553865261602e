/*
 * Both fields are created with the object, and the handler posts to the main looper, so the work
 * it delays runs on the main thread.
 */
package menu;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The menus of a cascade of popups, in order, and the handler that delays opening a hovered
 * item's submenu.
 */
public final class MenuHandler {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList entries = new ArrayList();
}

/*
 * Only fields are declared: lock to hold while creating, instance marked volatile so a reader
 * without the lock sees it fully built, and changeWatcherClass, null until set.
 */
package editing;

import android.text.Editable;

/**
 * The editable factory shared by the edit texts that watch their text: created once, under lock,
 * with the platform's change watcher class when there is one.
 */
public final class EditableFactoryHolder extends Editable.Factory {
    public static final Object lock = new Object();
    public static volatile EditableFactoryHolder instance;
    public static Class changeWatcherClass;
}

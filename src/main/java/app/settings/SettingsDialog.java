/*
 * A dialog that stores the last EditorHolder passed to post; each post replaces the one before it.
 */
package app.settings;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

import editor.EditorHolder;

/**
 * A dialog of the settings that editor tasks are posted to (DispatchRunnable kind 22 posts one).
 * The dialog keeps the last task posted until it is shown.
 */
public class SettingsDialog extends AppCompatDialog {
    /**
     * Null until the first post.
     */
    public EditorHolder pendingTask;

    public SettingsDialog(Context context) {
        super(context);
    }

    public final void post(EditorHolder task) {
        this.pendingTask = task;
    }
}

/*
 * One mutable field that holds the dialog as a plain Object, null until set.
 */
package app.auth;

/**
 * What DispatchRunnable kind 22 works for: it posts an editor task (EditorHolder kind 19) to the
 * settings dialog held here.
 */
public final class AuthStatus {
    public Object dialog;
}

package app.oauth;

/**
 * The screen that a backup provider reports its sign-in state to (see ResultForwarder).
 */
public interface LoginListener {
}

package handlers;

/**
 * The screen fragment that the main activity keeps while it is shown (the workout screen), to hand
 * the Back key to it.
 */
public interface FragmentListener {
}

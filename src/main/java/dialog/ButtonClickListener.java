package dialog;

/**
 * Marks who takes the clicks of a ButtonPreference's button: the voice output settings, which
 * send the test announcement.
 */
public interface ButtonClickListener {
}

package app.dialogs2;

/**
 * The host of the rating dialogs (FeedbackDialog, HtmlInfoDialog, FeedbackDialogFragment), the main
 * screen, which handles the choice the user made.
 */
public interface FeedbackListener {
}

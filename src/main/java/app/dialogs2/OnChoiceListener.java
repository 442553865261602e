/*
 * Callback for a numeric choice, with the tag id that identifies the dialog making it.
 */
package app.dialogs2;

public interface OnChoiceListener {

    void onChoiceMade(int choice, final int tagId);
}

/*
 * Callback that reports an integer value along with the tag id of its source.
 */
package app.dialogs2;

public interface OnValueListener {

    void onValueChanged(int value, int tagId);
}

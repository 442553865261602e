/*
 * Callback that hands over an array of selected ListItem values together with a boolean flag.
 */
package app.dialogs2;

public interface OnItemsSelectedListener {

    void onItemsSelected(ListItem[] listItems, boolean single);
}

package app.dialogs2;

/**
 * One row of a CheckListAdapter; only the checked flag is mutable.
 */
public final class ListItem
{
    public final int imageResId;
    public final int detailValue;
    /** The same as detailValue, under the name the workout screen's live fields read it by. */
    public final int value;
    public final String label;
    public boolean checked;


    public ListItem(boolean checked, String label, int imageResId, int detailValue)
    {
        this.imageResId = imageResId;
        this.label = label;
        this.detailValue = detailValue;
        this.value = detailValue;
        this.checked = checked;
    }
}

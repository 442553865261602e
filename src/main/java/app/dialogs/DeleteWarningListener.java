/*
 * Callback fired by the delete warning when the user confirms.
 */
package app.dialogs;

public interface DeleteWarningListener
{
   public void onDeleteConfirmed();
}

/*
 * Callback taking a chosen time in milliseconds and a confirmation flag.
 */
package app.dialogs;

public interface DateTimeSetListener
{
   public void onDateTimeSet(final long time, final boolean set);
}

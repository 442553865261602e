/*
 * Sorts SportPreferences objects alphabetically, ignoring case, by the string resource each one's
 * sportCount id resolves to in the held context.
 */
package app.chart;

import android.content.Context;

import java.util.Comparator;

public final class ResourceNameComparator implements Comparator {

    public final Context context;

    public ResourceNameComparator(Context context) {
        this.context = context;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        SportPreferences e1 = (SportPreferences) o1;
        SportPreferences e2 = (SportPreferences) o2;

        // Both arguments are cast to SportPreferences, so any other type throws
        // ClassCastException; "running" sorts before "Swimming".
        return context.getResources().getString(e1.sportCount).compareToIgnoreCase(context.getResources().getString(e2.sportCount));
    }
}

/*
 * Keeps the sport list as ListItem entries plus a separate list of ids, and turns them into a
 * comma-separated id string and an SQL filter fragment. The two views use opposite senses of
 * checked: getSelectedSportIds and buildSportQuery take items whose checked is true, while
 * setSports stores the ids of items whose checked is false. loadSports sets checked to false for
 * ids already in selectedIds. parseIds and toIdString move selectedIds to and from text, so
 * calling parseIds before loadSports decides which items come out unchecked.
 */
package app.chart;

import android.content.Context;

import app.dialogs2.ListItem;
import app.sort.SpeedComparator;
import app.text.StringConcat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public final class SportFilter {
    public final Context context;
    /**
     * Raw list holding Integer ids; final and set in the constructor, so it is cleared rather than
     * replaced.
     */
    public final ArrayList selectedIds;
    public final UnitFormatter sportHelper;
    public ListItem[] sports;
    /**
     * Starts true; setSports and parseIds recompute it.
     */
    public boolean hasSelection = true;

    public SportFilter(Context context) {
        this.context = context;
        this.sportHelper = new UnitFormatter(context);
        this.selectedIds = new ArrayList();
    }

    public final String toIdString() {

        StringBuilder ids = new StringBuilder();
        // Joins ids with commas in list order, e.g. [3, 7, 9] gives "3,7,9"; an empty list gives
        // an empty string.
        for (int i = 0, first = 1; i < this.selectedIds.size(); i++) {
            if (first == 1) {
                ids.append("");
                ids.append(this.selectedIds.get(i));
                first = 0;
            } else {
                ids.append(",");
                ids.append(this.selectedIds.get(i));
            }
        }
        return ids.toString();
    }

    public final String buildSportQuery() {

        // e.g. checked ids 2 and 5 give " AND ( sport = 2 OR sport = 5)", with a leading space.
        int[] selectedIds = this.getSelectedSportIds();
        StringBuilder builder = new StringBuilder();
        if (selectedIds.length != 0) {

            boolean first = true;

            for (int i : selectedIds) {
                if (first) {
                    builder.append(" AND ( sport = ");
                    builder.append(i);
                    first = false;
                } else {
                    builder.append(" OR sport = ");
                    builder.append(i);
                }
            }

            if (builder.length() > 0) {
                builder.append(")");
            }

        } else {
            // With nothing checked, the fragment restricts rows to sport -1 instead of dropping
            // the filter; this branch has no leading space.
            builder = new StringBuilder("AND sport = -1 ");
        }
        return builder.toString();
    }

    public final int[] getSelectedSportIds() {

        ArrayList<Integer> selectedSports = new ArrayList<Integer>();

        // Null sports gives an empty array; the order follows the sports array.
        if (this.sports != null) {
            for (ListItem sport: this.sports) {
                if (sport.checked) {
                    selectedSports.add(sport.detailValue);
                }
            }
        }

        int[] array = new int[selectedSports.size()];
        Iterator<Integer> iterator = selectedSports.iterator();
        for (int i = 0; i < array.length; i++) {
            array[i] = iterator.next();
        }

        return array;
    }

    public final void setSports(ListItem[] items) {

        this.sports = items;

        this.selectedIds.clear();
        if (items != null) {
            // Null items leaves hasSelection as it was; otherwise it ends true only if some item
            // is unchecked.
            this.hasSelection = false;
            for (ListItem item : items) {
                if (item.checked) continue;
                this.hasSelection = true;
                this.selectedIds.add(item.detailValue);
            }
        }
    }

    public final void parseIds(String ids) {
        this.selectedIds.clear();
        if ((ids != null) && !ids.equals("")) {
            // split drops trailing empty strings but not inner ones, so "1,,2" hands "" to
            // parseInt, which throws NumberFormatException, as any non-numeric part does; repeats
            // are skipped, so "4,4,2" gives [4, 2].
            String[] idArr = ids.split(",");
            for (String id: idArr) {
                int idInt = Integer.parseInt(id);
                if (!this.selectedIds.contains(idInt)) {
                    this.selectedIds.add(idInt);
                }
            }
        }

        this.hasSelection = this.selectedIds.size() != 0;
    }

    public final void loadSports(Integer[] sportIds) {
        // Null input leaves sports unchanged.
        if (sportIds != null) {

            ListItem[] items = new ListItem[sportIds.length];
            this.sports = items;
            for (int i = 0; i < this.sports.length; i++) {

                int current = sportIds[i];

                // The icon and name string resource ids come from the SportType fields sportLevel
                // and sportCount.
                int iconResId = SportType.of(current).sportLevel;
                int nameResId = SportType.of(current).sportCount;
                String name = this.sportHelper.context.getResources().getString(nameResId);
                // A sportOrder of 1 appends a second string resource in parentheses to the name.
                if (SportType.of(current).sportOrder == 1) {
                    name = StringConcat.concat(name, " (").append(this.context.getString(2131951960)).append(")").toString();
                }

                this.sports[i] = new ListItem(true, name, iconResId, current);
            }

            if (this.selectedIds != null) {
                for (ListItem sport : this.sports) {
                    for (int j = 0; j < this.selectedIds.size(); j++) {
                        if (sport.detailValue != ((Integer) this.selectedIds.get(j)).intValue()) continue;
                        sport.checked = false;
                        break;
                    }
                }
            }
            // Sorted with SpeedComparator(1) and copied back into the same array, which fits
            // because the list has the same length.
            ArrayList<ListItem> list = new ArrayList<>(Arrays.asList(sports));
            list.sort(new SpeedComparator(1));
            list.toArray(this.sports);
        }
    }
}

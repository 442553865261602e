package invalidation;

import app.billing.model.MatDbProviderUtils;
import collect.MutableNameSet;
import json.JsonParser;
import runtime.Intrinsics;
import sets.EmptySetHolder;

import java.util.Set;

public final class InvalidationObserver {

    public final MatDbProviderUtils observer;
    public final int[] tableIds;
    public final String[] tableNames;
    public final Set tableSet;

    public InvalidationObserver(MatDbProviderUtils observer, int[] tableIds, String[] tableNames) {
        Intrinsics.checkNotNullParameter(observer, "observer");
        this.observer = observer;
        this.tableIds = tableIds;
        this.tableNames = tableNames;
        // The first name is wrapped once, for the single-table path. With no names, an empty set
        // is used instead.
        this.tableSet = ((tableNames.length == 0 ? 1 : 0) ^ 1) != 0 ? JsonParser.setOf(tableNames[0]) : EmptySetHolder.EMPTY;
        // ids and names are parallel arrays, so a length mismatch throws.
        if (tableIds.length != tableNames.length) {
            throw new IllegalStateException("Check failed.".toString());
        }
    }

    public final void notifyByTableIds(Set invalidatedTablesIds) {
        Set<String> invalidatedTables;
        Intrinsics.checkNotNullParameter(invalidatedTablesIds, "invalidatedTablesIds");
        int[] ids = this.tableIds;
        int length = ids.length;
        if (length != 0) {
            if (length != 1) {
                MutableNameSet builder = new MutableNameSet();
                int idCount = ids.length;
                int index = 0;
                int position = 0;
                // position always equals index, so each id maps to the name at the same slot.
                while (index < idCount) {
                    int tableId = ids[index];
                    int nextPosition = position + 1;
                    if (invalidatedTablesIds.contains(Integer.valueOf(tableId))) {
                        builder.add(this.tableNames[position]);
                    }
                    index++;
                    position = nextPosition;
                }
                invalidatedTables = JsonParser.build(builder);
            } else {
                // A single table reuses the prebuilt set instead of building a new one each call.
                invalidatedTables = invalidatedTablesIds.contains(Integer.valueOf(ids[0])) ? this.tableSet : EmptySetHolder.EMPTY;
            }
        } else {
            invalidatedTables = EmptySetHolder.EMPTY;
        }
        // The observer is called only when at least one of its own tables was invalidated.
        if (!invalidatedTables.isEmpty()) {
            this.observer.applyFilter(invalidatedTables);
        }
    }
}

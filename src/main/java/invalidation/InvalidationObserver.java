/*
 * Maps invalidated table ids to the table names this observer watches and passes a nonempty result
 * to the observer's applyFilter. tableIds and tableNames are parallel arrays and must have equal
 * lengths, which the constructor enforces. A single-table observer reuses a prebuilt one-name set
 * instead of building a new set on each notification.
 */
package invalidation;

import app.billing.model.MatDbProviderUtils;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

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
        // The XOR with 1 inverts the empty test: a nonempty array gives a set holding the first
        // name, and an empty one gives the empty set.
        this.tableSet = ((tableNames.length == 0 ? 1 : 0) ^ 1) != 0 ? SetsKt.setOf(tableNames[0]) : SetsKt.emptySet();
        // Runs after tableSet is built, so mismatched arrays fail only at this point.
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
            // Example: ids {3,5,8} with names {a,b,c} and invalidated ids {5,8} yield {b,c}.
            if (length != 1) {
                Set<String> builder = SetsKt.createSetBuilder();
                int idCount = ids.length;
                int index = 0;
                int position = 0;
                while (index < idCount) {
                    int tableId = ids[index];
                    int nextPosition = position + 1;
                    if (invalidatedTablesIds.contains(Integer.valueOf(tableId))) {
                        builder.add(this.tableNames[position]);
                    }
                    index++;
                    position = nextPosition;
                }
                invalidatedTables = SetsKt.build(builder);
            } else {
                invalidatedTables = invalidatedTablesIds.contains(Integer.valueOf(ids[0])) ? this.tableSet : SetsKt.emptySet();
            }
        } else {
            invalidatedTables = SetsKt.emptySet();
        }
        // Nothing watched changed, so no call is made.
        if (!invalidatedTables.isEmpty()) {
            this.observer.applyFilter(invalidatedTables);
        }
    }
}

/*
 * Builds the back-quoted name of a table modification trigger.
 */
package invalidation;

import kotlin.jvm.internal.Intrinsics;

public abstract class TableTriggers {
    public static String getTriggerName(String tableName, String triggerType) {
        Intrinsics.checkNotNullParameter(tableName, "tableName");
        Intrinsics.checkNotNullParameter(triggerType, "triggerType");
        // Example: table user and type INSERT give `room_table_modification_trigger_user_INSERT`.
        return "`" + "room_table_modification_trigger_" + tableName + '_' + triggerType + '`';
    }
}

/*
 * Carries what one save needs, fixed at construction; the listener gets one of the statuses
 * EquipmentSaveListener lists.
 */
package equipment;

import android.content.Context;

/**
 * Saves an edited equipment: the context of the save and the listener told how it ended.
 */
public final class EquipmentEditor {
    public final Context context;
    public final EquipmentSaveListener listener;

    public EquipmentEditor(Context context, EquipmentSaveListener listener) {
        this.context = context;
        this.listener = listener;
    }
}

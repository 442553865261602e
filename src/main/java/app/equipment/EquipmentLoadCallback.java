/*
 * Receives the equipment item loaded for a row id, or null.
 */
package app.equipment;

import equipment.EquipmentItem;

/**
 * Told when an equipment loaded by its row id is ready; null when it was not found.
 */
public interface EquipmentLoadCallback {
    void onEquipmentLoaded(EquipmentItem equipmentItem);
}

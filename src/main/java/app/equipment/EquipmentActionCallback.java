/*
 * Receives the status code of a finished equipment save.
 */
package app.equipment;

/**
 * Told how saving an equipment ended, by the codes of EquipmentSaveListener: 0 saved, 1 to 3
 * failures, 4 name taken, 5 empty name, 6 missing installation id.
 */
public interface EquipmentActionCallback {
    void onAction(int msg_code);
}

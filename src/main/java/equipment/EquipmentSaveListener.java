package equipment;

/**
 * Told how saving an equipment ended: 0 saved, 1 query or id failure, 2 negative new id, 3 insert
 * failed, 4 name taken, 5 empty name, 6 missing installation id.
 */
public interface EquipmentSaveListener {
    void onEquipmentSaved(Integer status);
}

/*
 * Starts a background save of an equipment item and forwards the resulting code to callback.
 */
package app.equipment;

import android.content.Context;

import java.lang.ref.WeakReference;

import app.billing2.PurchaseSyncTask;
import equipment.EquipmentEditor;
import equipment.EquipmentItem;
import equipment.EquipmentSaveListener;

/**
 * Saves an equipment in the background (PurchaseSyncTask, task 2) and hands the result to the
 * callback set while the editor is shown.
 */
public final class EquipmentHost implements EquipmentSaveListener {
    public EquipmentActionCallback callback;
    // The task keeps only weak references: the editor and the id are held here while it runs.
    public EquipmentEditor editor;
    public String installationId;

    /**
     * Each call replaces the editor and id held before, and makes this host the editor's save
     * listener.
     */
    public void save(Context context, EquipmentItem equipment, String installationId) {
        this.editor = new EquipmentEditor(context, this);
        this.installationId = installationId;
        PurchaseSyncTask task = new PurchaseSyncTask();
        task.contextRef = new WeakReference<>(this.editor);
        task.ownerRef = new WeakReference<>(this.installationId);
        task.execute(new EquipmentItem[]{equipment});
    }

    @Override
    public void onEquipmentSaved(Integer status) {
        // A result that arrives with no callback set, or with a null status, is dropped and not
        // kept for later.
        if (callback != null && status != null) {
            callback.onAction(status);
        }
    }
}

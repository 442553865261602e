package app.billing.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.WeightEntry;

/**
 * The records of a Health Connect export: the records exported before, and the records to keep in
 * the export file. A record written again replaces the kept record of the same local entry.
 */
public final class WarningAnimatorListener {
    public final List existingRecords;
    public final List keptRecords = new ArrayList();

    public WarningAnimatorListener(List existingRecords) {
        this.existingRecords = existingRecords;
    }

    public final void addRecord(WeightEntry record) {
        if (record == null) {
            return;
        }
        Iterator it = this.keptRecords.iterator();
        while (it.hasNext()) {
            if (((WeightEntry) it.next()).localId == record.localId) {
                it.remove();
            }
        }
        this.keptRecords.add(record);
    }
}

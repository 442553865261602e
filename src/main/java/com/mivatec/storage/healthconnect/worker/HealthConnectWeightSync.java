/*
 * sync runs two passes, each only with a non-null client, Android Q or later and its own
 * permission: a read pass under READ_WEIGHT that brings Health Connect entries into the local
 * database through MatDbProviderUtils, then a write pass under WRITE_WEIGHT that writes local
 * entries to Health Connect and deletes orphaned records. Each pass loads its saved link list with
 * WeightFunctions.readWeightFile (true for the read side, false for the write side) and writes a
 * new list only when it reaches its end. An exception in one pass goes to CrashReporter, and the
 * other pass still runs.
 */
package com.mivatec.storage.healthconnect.worker;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.WeightRecord;

import app.async.WeightFunctions;
import app.billing.model.MatDbProviderUtils;
import app.log.CrashReporter;
import app.model.WeightEntry;
import app.workout.BodyMeasurement;

import health.ContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlinx.coroutines.BuildersKt;

/**
 * The body-weight step of HealthConnectSyncWorker, done as the body-fat step
 * (BillingParams.syncBodyFatHealthData) is: with the read permission, weights that other apps wrote
 * to Health Connect in the last 30 days enter the local body measurements (hc_weight_import.json
 * keeps their links); with the write permission, the app's own weights of the last 30 days go to
 * Health Connect, and its records that have no local measurement any more are deleted there
 * (hc_weight_export.json keeps those links).
 */
public final class HealthConnectWeightSync {

    /**
     * Supplies the context, the Health Connect client and the permission check; its fields are
     * read at the start of each sync, and a null client skips both passes.
     */
    public final ContextHolder holder;

    public HealthConnectWeightSync(ContextHolder holder) {
        this.holder = holder;
    }

    public void sync() {
        HashSet permissions = new HashSet<>();
        permissions.add("android.permission.health.READ_WEIGHT");

        ContextHolder healthHelper = this.holder;
        Context context = healthHelper.context;
        HealthConnectClient client = healthHelper.client;

        if (client != null && healthHelper.hasPermissions(permissions) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                MatDbProviderUtils dbHelper = new MatDbProviderUtils(context);
                // hcEntries and localEntries are both built against allEntries, the saved links;
                // in hcEntries a localId of -1 marks an entry that has no local row yet.
                ArrayList<WeightEntry> allEntries = WeightFunctions.readWeightFile(context, true);
                ArrayList<WeightEntry> hcEntries = WeightFunctions.readHealthConnectWeights(context, client, allEntries);
                ArrayList<WeightEntry> localEntries = WeightFunctions.loadLocalWeights(dbHelper, allEntries, false);

                // Health Connect entries: new ones are inserted and linked, newer ones overwrite
                // their local row.
                for (WeightEntry hcEntry : hcEntries) {
                    BodyMeasurement measurement = (BodyMeasurement) hcEntry.measurement;
                    // A linked entry overwrites its local row only when its lastModified is
                    // strictly greater, e.g. 2000 over 1500; on a tie, or when the linked row is
                    // not among localEntries, nothing is written.
                    if (hcEntry.localId != -1) {
                        for (WeightEntry localEntry : localEntries) {
                            if (hcEntry.localId == localEntry.localId) {
                                if (hcEntry.lastModified > localEntry.lastModified && measurement != null) {
                                    dbHelper.saveBodyMeasurement(measurement, 3);
                                }
                                break;
                            }
                        }
                    } else if (measurement != null) {
                        dbHelper.saveBodyMeasurement(measurement, 3);
                        // The link is taken from the measurement after the save; the loop below
                        // and the written list both go by this id.
                        hcEntry.localId = measurement.localId;
                    }
                }

                // Local entries imported before whose record is gone from Health Connect.
                for (WeightEntry localEntry : localEntries) {
                    // localEntries was loaded before the inserts above, so rows just inserted are
                    // not in it; with local ids {4, 7} and Health Connect ids {7}, row 4 is
                    // deleted.
                    boolean withinHcEntries = false;
                    for (WeightEntry hcEntry : hcEntries) {
                        if (localEntry.localId == hcEntry.localId) {
                            withinHcEntries = true;
                            break;
                        }
                    }
                    if (!withinHcEntries && localEntry.measurement != null) {
                        dbHelper.deleteBodyMeasurement((BodyMeasurement) localEntry.measurement);
                    }
                }

                // The read side's new list is hcEntries itself, now carrying the ids of the rows
                // just inserted.
                WeightFunctions.writeWeightFile(context, hcEntries, true);
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        HashSet writePermissions = new HashSet<>();
        writePermissions.add("android.permission.health.WRITE_WEIGHT");

        if (client != null && healthHelper.hasPermissions(writePermissions) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // 30 × 24 × 60 × 60 × 1000 is 2,592,000,000 ms, above the int maximum of
                // 2,147,483,647, so the 30L keeps the product in long arithmetic.
                long oneMonthAgo = System.currentTimeMillis() - (30L * 24 * 60 * 60 * 1000);

                // The records written before, of the last 30 days, one per time.
                ArrayList<WeightEntry> hcEntries = WeightFunctions.readWeightFile(context, false);
                ArrayList<WeightEntry> hcEntries30Days = new ArrayList<>();
                HashSet<Long> times = new HashSet<>();
                for (WeightEntry hcEntry : hcEntries) {
                    // The strict > drops a record exactly 30 days old, and times.add returns false
                    // for a repeated startTime, so only the first record at each time is kept.
                    if (hcEntry.startTime > oneMonthAgo && times.add(hcEntry.startTime)) {
                        hcEntries30Days.add(hcEntry);
                    }
                }

                MatDbProviderUtils dbHelper = new MatDbProviderUtils(context);
                // Unlike the read pass, the local weights are loaded against the full written
                // list, not only its last 30 days.
                ArrayList<WeightEntry> allEntries = WeightFunctions.loadLocalWeights(dbHelper, hcEntries, true);

                // A local entry newer than its record overwrites it; one without a record is
                // written and takes the new record id.
                ArrayList<WeightEntry> updatedEntries = new ArrayList<>();
                for (WeightEntry localEntry : allEntries) {
                    BodyMeasurement measurement = (BodyMeasurement) localEntry.measurement;
                    boolean found = false;
                    for (WeightEntry hcEntry : hcEntries30Days) {
                        // Local entries meet records by startTime, not by id, and the first record
                        // at that time ends the search.
                        if (localEntry.startTime != hcEntry.startTime) continue;
                        found = true;
                        if (localEntry.lastModified > hcEntry.lastModified) {
                            WeightFunctions.insertWeight(context, client, measurement);
                        }
                        break;
                    }
                    if (!found) {
                        WeightEntry written = WeightFunctions.insertWeight(context, client, measurement);
                        if (written != null) {
                            // When insertWeight returns null the entry keeps its old recordId; it
                            // goes into updatedEntries either way.
                            localEntry.recordId = written.recordId;
                        }
                    }
                    updatedEntries.add(localEntry);
                }

                // Records whose local measurement is gone are deleted, each on its own.
                for (WeightEntry hcEntry : hcEntries30Days) {
                    boolean found = false;
                    for (WeightEntry localEntry : allEntries) {
                        // allEntries already holds the record ids set by the inserts above; a
                        // 30-day record that no local entry names is removed from Health Connect.
                        if (hcEntry.recordId.equals(localEntry.recordId)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // deleteRecords is a Kotlin suspend function, so it runs inside
                        // runBlocking, which holds this thread until it finishes; the record type
                        // goes in as a KClass, and the empty list means no client record ids.
                        KClass kClass = Reflection.getOrCreateKotlinClass(WeightRecord.class);
                        LinkedList recordIds = new LinkedList<>();
                        recordIds.add(hcEntry.recordId);
                        // Each deletion has its own try, so one failed record is logged while the
                        // other deletions and the file write below still go ahead.
                        try {
                            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                                    client.deleteRecords(kClass, recordIds, Collections.emptyList(), continuation));
                        } catch (Exception e) {
                            CrashReporter.report(e);
                            Log.e("WeightFunctions", "Health Connect deleteHealthConnectData failed", e);
                        }
                    }
                }

                // The write side's list becomes every local entry of this pass, with the record
                // ids learned above.
                WeightFunctions.writeWeightFile(context, updatedEntries, false);
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }
    }
}

package com.android.server.healthconnect;

import android.content.AttributionSource;
import android.health.connect.Constants;
import android.health.connect.RecordIdFilter;
import android.health.connect.aidl.DeleteUsingFiltersRequestParcel;
import android.health.connect.aidl.IEmptyResponseCallback;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.aidl.IInsertRecordsResponseCallback;
import android.health.connect.aidl.IReadRecordsResponseCallback;
import android.health.connect.aidl.InsertRecordsResponseParcel;
import android.health.connect.aidl.ReadRecordsRequestParcel;
import android.health.connect.aidl.ReadRecordsResponseParcel;
import android.health.connect.aidl.RecordsParcel;
import android.health.connect.datatypes.Record;
import android.health.connect.internal.datatypes.InstantRecordInternal;
import android.health.connect.internal.datatypes.IntervalRecordInternal;
import android.health.connect.internal.datatypes.RecordInternal;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A plain stand-in for Health Connect, which these machines lack. From Android 14 on (the host runs
 * SDK 35) Health Connect is part of the system: the connect-client reaches it through the
 * platform's HealthConnectManager, which calls the "healthconnect" system service through its
 * IHealthConnectService interface. The host registers this class as that service.
 * <p>
 * It keeps the records that apps give it: each gets an id (from its app, type and client record id
 * where it has one, so that writing it again replaces it), its app as origin and the time of the
 * change. It returns them by type, time, origin or id, in pages, and deletes an app's own records
 * by id or by type and time. What an app may read or write is its runtime permissions, which the
 * client reads from the package manager; a test grants them.
 */
public final class HealthConnectServiceImpl extends IHealthConnectService.Default {

    /**
     * In this stub, records live only in this in-memory list and last as long as the object,
     * whereas the platform service stores them in its database.
     */
    public final List<RecordInternal<?>> records = new ArrayList<>();
    private final Binder binder = new Binder();

    public HealthConnectServiceImpl() {
        binder.attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return binder;
    }

    /** Keeps records that the app packageName gives Health Connect; returns their ids. */
    public synchronized List<String> keep(String packageName, List<RecordInternal<?>> given) {
        List<String> ids = new ArrayList<>();
        for (RecordInternal<?> record : given) {
            String key = packageName + "/" + record.getRecordType() + "/" + record.getClientRecordId();
            record.setUuid(record.getClientRecordId() == null ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)));
            record.setPackageName(packageName);
            record.setLastModifiedTime(System.currentTimeMillis());
            records.removeIf(kept -> kept.getUuid().equals(record.getUuid()));
            records.add(record);
            ids.add(record.getUuid().toString());
        }
        return ids;
    }

    /** Keeps records as another app on the device writes them. */
    public List<String> keepRecords(String packageName, List<? extends Record> written) {
        List<RecordInternal<?>> given = new ArrayList<>();
        for (Record record : written) {
            given.add(record.toRecordInternal());
        }
        return keep(packageName, given);
    }

    @Override
    public void insertRecords(AttributionSource source, RecordsParcel parcel,
                              IInsertRecordsResponseCallback callback) throws RemoteException {
        // Unlike the platform service, this stub checks no permission of the caller. It also calls
        // the callback at once on the calling thread instead of from the service's own worker
        // threads.
        callback.onResult(new InsertRecordsResponseParcel(keep(source.getPackageName(), parcel.getRecords())));
    }

    @Override
    public void readRecords(AttributionSource source, ReadRecordsRequestParcel request,
                            IReadRecordsResponseCallback callback) throws RemoteException {
        List<RecordInternal<?>> found = new ArrayList<>();
        synchronized (this) {
            for (RecordInternal<?> record : records) {
                if (record.getRecordType() != request.getRecordType()) {
                    continue;
                }
                if (request.getRecordIdFiltersParcel() != null) {
                    if (matches(record, request.getRecordIdFiltersParcel().getRecordIdFilters())) {
                        found.add(record);
                    }
                } else if (within(record, request.getStartTime(), request.getEndTime())
                        && (request.getPackageFilters().isEmpty()
                        || request.getPackageFilters().contains(record.getPackageName()))) {
                    found.add(record);
                }
            }
        }
        Comparator<RecordInternal<?>> byTime = Comparator.comparingLong(HealthConnectServiceImpl::time);
        found.sort(request.isAscending() ? byTime : byTime.reversed());
        // The page token is where the next page starts.
        int from = (int) Math.min(Math.max(request.getPageToken(), 0), found.size());
        int to = Math.min(found.size(), from + request.getPageSize());
        RecordsParcel page = new RecordsParcel(new ArrayList<>(found.subList(from, to)));
        callback.onResult(new ReadRecordsResponseParcel(page, to < found.size() ? to : Constants.DEFAULT_LONG));
    }

    @Override
    public void deleteUsingFiltersForSelf(AttributionSource source, DeleteUsingFiltersRequestParcel request,
                                          IEmptyResponseCallback callback) throws RemoteException {
        synchronized (this) {
            records.removeIf(record -> record.getPackageName().equals(source.getPackageName())
                    && (request.usesIdFilters()
                    ? matches(record, request.getRecordIdFiltersParcel().getRecordIdFilters())
                    : (request.getRecordTypeFilters().isEmpty()
                    || request.getRecordTypeFilters().contains(record.getRecordType()))
                    && within(record, request.getStartTime(), request.getEndTime())));
        }
        callback.onResult();
    }

    private static boolean matches(RecordInternal<?> record, List<RecordIdFilter> filters) {
        for (RecordIdFilter filter : filters) {
            boolean sameId = record.getUuid().toString().equals(filter.getId())
                    || filter.getClientRecordId() != null && filter.getClientRecordId().equals(record.getClientRecordId());
            if (sameId && filter.getRecordType().isInstance(record.toExternalRecord())) {
                return true;
            }
        }
        return false;
    }

    /** Whether the record's time is in [start, end); an unset bound is open. */
    private static boolean within(RecordInternal<?> record, long start, long end) {
        long time = time(record);
        return (start == Constants.DEFAULT_LONG || time >= start) && (end == Constants.DEFAULT_LONG || time < end);
    }

    private static long time(RecordInternal<?> record) {
        return record instanceof InstantRecordInternal ? ((InstantRecordInternal<?>) record).getTimeInMillis()
                : ((IntervalRecordInternal<?>) record).getStartTimeInMillis();
    }
}

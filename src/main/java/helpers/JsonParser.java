package helpers;

import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.ExerciseSessionRecord;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.billing.model.BatchLoader;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlinx.coroutines.BuildersKt;

/**
 * Helpers of the work queries and of the Health Connect export.
 */
public final class JsonParser {
    /** SQLite binds at most 999 parameters in one statement. */
    public static final int MAX_BIND_PARAMETERS = 999;

    private JsonParser() {
    }

    /**
     * Hands the map to the loader in chunks of at most 999 keys; the chunks share the map's value
     * lists, so what the loader adds lands in the map.
     */
    public static void processInChunks(HashMap map, BatchLoader loader) {
        HashMap chunk = new HashMap(MAX_BIND_PARAMETERS);
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            chunk.put(entry.getKey(), entry.getValue());
            if (chunk.size() == MAX_BIND_PARAMETERS) {
                loader.load(chunk);
                chunk = new HashMap(MAX_BIND_PARAMETERS);
            }
        }
        if (!chunk.isEmpty()) {
            loader.load(chunk);
        }
    }

    /**
     * Fails when there is no Health Connect client to talk to.
     */
    public static void ensureConnected(HealthConnectClient client) {
        if (client == null) {
            throw new IllegalStateException("Health Connect is not available");
        }
    }

    /**
     * Deletes one record from Health Connect, waiting for the call to finish. The record type is
     * the record's class, or the simple name of an exercise session record.
     */
    public static void deleteRecord(HealthConnectClient client, Object recordType, String recordId) throws InterruptedException {
        KClass kClass;
        if (recordType instanceof KClass) {
            kClass = (KClass) recordType;
        } else if (recordType instanceof Class) {
            kClass = JvmClassMappingKt.getKotlinClass((Class) recordType);
        } else {
            kClass = JvmClassMappingKt.getKotlinClass(ExerciseSessionRecord.class);
        }
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                client.deleteRecords(kClass, Collections.singletonList(recordId), Collections.emptyList(), continuation));
    }
}

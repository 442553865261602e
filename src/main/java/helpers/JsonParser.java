/*
 * Three static helpers that share no state. processInChunks splits a map of keys to value lists
 * into maps of at most 999 entries and passes each one to a BatchLoader in turn. ensureConnected
 * guards a Health Connect client, and deleteRecord then makes a blocking deletion through it.
 * resolveProvider searches the installed content providers for a system emoji font provider and
 * wraps it as a FontProviderResult.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.ExerciseSessionRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.billing.model.BatchLoader;
import app.emoji.EmojiState;
import emoji.FontProviderResult;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import kotlinx.coroutines.BuildersKt;

/**
 * Helpers of the work queries, of the Health Connect export and of the emoji font's provider.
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
        // A new map is started after every full chunk instead of clearing this one, so a chunk
        // already handed to the loader is never changed afterwards.
        HashMap chunk = new HashMap(MAX_BIND_PARAMETERS);
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            chunk.put(entry.getKey(), entry.getValue());
            // Flushes at exactly 999 entries: for a map of 2500 keys the loader is called with
            // 999, then 999, then (below) 502 entries.
            if (chunk.size() == MAX_BIND_PARAMETERS) {
                loader.load(chunk);
                chunk = new HashMap(MAX_BIND_PARAMETERS);
            }
        }
        // Sends the final partial chunk. An empty input map makes no load call at all, and a map
        // of exactly 999 or 1998 keys leaves nothing here.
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
        // The deletion call names record types by Kotlin class, so the argument is first turned
        // into a KClass.
        KClass kClass;
        if (recordType instanceof KClass) {
            kClass = (KClass) recordType;
        } else if (recordType instanceof Class) {
            // A Java class is mapped to its Kotlin counterpart.
            kClass = JvmClassMappingKt.getKotlinClass((Class) recordType);
        } else {
            // Any other argument, including a String or null, is not inspected, and this branch
            // targets ExerciseSessionRecord.
            kClass = JvmClassMappingKt.getKotlinClass(ExerciseSessionRecord.class);
        }
        // runBlocking holds the calling thread until the suspending deleteRecords completes, so an
        // exception from the deletion surfaces here. The record is named only by its Health
        // Connect id, with an empty list of client record ids.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                client.deleteRecords(kClass, Collections.singletonList(recordId), Collections.emptyList(), continuation));
    }

    /**
     * The emoji font provider of the device, as EmojiCompat looks for it: the system app that
     * answers the LOAD_EMOJI_FONT action, asked with its signing certificates. Null when there is
     * none.
     */
    public static FontProviderResult resolveProvider(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Providers are tried in the order the package manager returns them, and the first system
        // one that passes wins. An empty result falls through to null below.
        for (ResolveInfo info : packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo provider = info.providerInfo;
            // Skips entries that carry no provider or application info, and providers from apps
            // without FLAG_SYSTEM.
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                // Each signing certificate becomes its raw bytes, and together they form the
                // single certificate set of the FontRequest.
                Signature[] signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                List<byte[]> certificates = new ArrayList<>();
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                // The request names the provider's authority and package and asks for the
                // emojicompat-emoji-font query.
                FontRequest request = new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font", Collections.singletonList(certificates));
                return new FontProviderResult(new EmojiState(context, request));
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found at this lookup, the search ends with null instead
                // of moving on to the next provider.
                return null;
            }
        }
        return null;
    }
}

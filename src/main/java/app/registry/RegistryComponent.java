/*
 * Gathers many unrelated callbacks into one class whose behaviour is chosen by an integer kind
 * fixed in the constructor. Each interface method switches on kind to build Firebase components,
 * read transport contexts from SQLite, map listener notifications, route permission results or
 * format preference summaries. A kind only makes sense for the methods that have a branch for it;
 * other kinds fall into each method's default branch, which casts its argument to that branch's
 * type.
 */
package app.registry;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;



import androidx.cursoradapter.widget.SimpleCursorAdapter;



import app.versions.LibraryVersion;
import app.versions.LibraryVersionList;
import app.versions.LibraryVersionRegistry;

import transport.TransportHandler;

import sensor.SensorDevice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import androidx.preference.Preference;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.mivatec.fragments.setup.SetupPermissionsFragment;
import com.mivatec.settings.SpXBluetoothDevicePreference;
import com.mivatec.settings.SpXSliderPreference;

import com.google.android.datatransport.runtime.TransportContext;

import com.google.firebase.FirebaseApp;

import com.google.firebase.messaging.reporting.MessagingClientEventExtension;

import com.google.firebase.inject.Provider;

import logging.DebugLog;
import logging.DebugLogController;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.datatransport.runtime.util.PriorityMapping;

import state.StateLogger;

import app.health.service.AppContextHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import listeners.ListenerNotification;
import listeners.StateListener;
import listeners.StateSource;

import store.Clearable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;

public final class RegistryComponent implements ComponentFactory, Preference.SummaryProvider, Continuation, StateLogger, TransportHandler, ActivityResultCallback, SimpleCursorAdapter.CursorToStringConverter, ListenerNotification, Clearable, IOFunction, IOSupplier {

    /**
     * Every switching method reads this; being final, an instance keeps the same behaviour for its
     * whole life.
     */
    public final int kind;

    public RegistryComponent(int kind) {
        this.kind = kind;
    }

    public void logState() {
        switch (this.kind) {

        }
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // The cursor must expose a "title" column; its text becomes the string shown for the row.
        return cursor.getString(cursor.getColumnIndex("title"));
    }

    @Override
    public Object apply(Object object) throws IOException {
        // The argument's type depends on kind: 26 expects an SQLiteDatabase, 27 a Cursor, and any
        // other kind a File.
        switch (this.kind) {
            // Kind 13 (firebase-messaging's private ProtoEncoderDoNotUse encoder): moved to RegistryComponentParts.java.
            case 26: {
                // Joining with events keeps only contexts that have at least one stored event, and
                // DISTINCT collapses the repeats that a context with many events would otherwise
                // produce.
                Cursor cursor = ((SQLiteDatabase)object).rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                ArrayList contexts;
                try {
                    ArrayList list;
                    contexts = list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        // Columns map by position: 1 is the backend name, 2 an int turned into a
                        // Priority by PriorityMapping, and 3 the Base64 extras.
                        TransportContext.Builder builder = TransportContext.builder();
                        builder.setBackendName(cursor.getString(1));
                        builder.setPriority(PriorityMapping.valueOf(cursor.getInt(2)));
                        String col3 = cursor.getString(3);
                        // A null extras column stays null rather than being decoded; flag 0 is
                        // Base64.DEFAULT.
                        builder.setExtras(col3 == null ? null : Base64.decode(col3, 0));
                        list.add(builder.build());
                    }
                }
                finally {
                    // Closing in finally releases the cursor even when a row fails to convert.
                    cursor.close();
                }
                return contexts;
            }
            case 27: {
                Cursor cursor = (Cursor)object;
                // True when the cursor holds at least one row, false for an empty result.
                return cursor.getCount() > 0;
            }
            default: {
                // FileUtils.lastModified gives the file's modification time in milliseconds, boxed
                // as a Long.
                return FileUtils.lastModified((File) object);
            }
        }
    }

    @Override
    public Object create(ComponentContainer c) {
        // Kinds 0, 7 and 12 take the first component a Firebase registrar declares and run its
        // factory against the same container, so they depend on the wanted component being listed
        // first.
        switch (this.kind) {
            case 0: {
                return new TransportRegistrar().getComponents().get(0).getFactory().create(c);
            }
            case 2: {
                Context context = (Context)c.get(Context.class);
                // The FirebaseApp's persistence key, the set of all DebugLog entries and a lazy
                // LibraryVersionList provider are handed to the controller.
                String groupId = ((FirebaseApp)c.get(FirebaseApp.class)).getPersistenceKey();
                Set legacyId = c.setOf(DebugLog.class);
                Provider currentVersion = c.getProvider(LibraryVersionList.class);
                return new DebugLogController(context, groupId, legacyId, currentVersion);
            }
            case 7: {
                return new FirebaseInstallationsRegistrar().getComponents().get(0).getFactory().create(c);
            }
            case 12: {
                return new FirebaseMessagingRegistrar().getComponents().get(0).getFactory().create(c);
            }
            default: {
                // Every LibraryVersion in the container is collected and paired with the one
                // shared registry.
                Set legacyId = c.setOf(LibraryVersion.class);
                LibraryVersionRegistry version = LibraryVersionRegistry.instance;
                // Lazily create the shared registry with double-checked locking.
                if (version == null) {
                    synchronized (LibraryVersionRegistry.class) {
                        // Re-reading inside the lock means two threads that both saw null do not
                        // each create a registry; the second finds the first one's instance.
                        version = LibraryVersionRegistry.instance;
                        if (version == null) {
                            version = new LibraryVersionRegistry(0);
                            LibraryVersionRegistry.instance = version;
                        }
                    }
                }
                return new LibraryVersionList(legacyId, version);
            }
        }
    }

    public void clear() {
    }

    @Override
    public void handle(StateListener listener, StateSource source, boolean flag) {
        // Kinds 21 to 24 pick start, end, cancel and pause; every other kind calls onResume, and
        // only start, end and cancel receive the source.
        switch (this.kind) {
            default:
                listener.onResume();
                break;
            case 21:
                listener.onStart(source);
                break;
            case 22:
                listener.onEnd(source);
                break;
            case 23:
                listener.onCancel(source);
                break;
            case 24:
                listener.onPause();
                break;
        }
    }

    @Override
    public void onActivityResult(Object object) {
        // Kind 19 gets one permission's granted flag, and the default branch gets a map from
        // permission name to granted flag, as a multiple-permission request returns.
        switch (this.kind) {
            case 17: {
                boolean granted = (Boolean) object;
                return;
            }
            case 19: {
                Boolean ensure = (Boolean) object;
                SetupPermissionsFragment.onSinglePermissionResult(ensure);
                return;
            }
            default: {
                Map<String, Boolean> results = (Map)object;
                SetupPermissionsFragment.onMultiplePermissionsResult(results);
            }
        }
    }

    @Override
    public CharSequence provideSummary(Preference preference) {
        switch (this.kind) {
            // Kind 4 and the default branch both show the slider's stored value through the
            // preference's own formatter.
            case 4: {
                SpXSliderPreference pref = (SpXSliderPreference)preference;
                return pref.formatValue(pref.loadSliderValue());
            }
            case 5: {
                Context context;
                String address;
                String deviceAlias;
                SpXBluetoothDevicePreference pref = (SpXBluetoothDevicePreference)preference;
                SensorDevice device = pref.selectedDevice;
                // A non-empty alias is preferred, then a non-empty address, then the fallback
                // string resource. For example, alias "" with address "X" shows "X", alias null
                // with address "" shows the fallback, and no selected device also shows the
                // fallback.
                if (device != null) {
                    context = pref.context;
                    deviceAlias = device.getAlias();
                    address = device.address;
                    String string = address;
                    if (string == null || deviceAlias == null) {
                        if (string == null) {
                            address = context.getString(2131952055);
                        } else if (string.isEmpty()) {
                            address = context.getString(2131952055);
                        }
                    } else if (deviceAlias.isEmpty()) {
                        if (string.isEmpty()) {
                            address = context.getString(2131952055);
                        }
                    } else {
                        address = deviceAlias;
                    }
                } else {
                    address = pref.context.getString(2131952055);
                }
                return address;
            }
            default: {
                SpXSliderPreference pref = (SpXSliderPreference)preference;
                return pref.formatValue(pref.loadSliderValue());
            }
        }
    }

    @Override
    public Object get() {
        // Returns a new byte array of IOUtils' default buffer size on each call.
        return IOUtils.byteArray();
    }

    /**
     * Always returns 403.
     */
    @Override
    public Object then(Task res) {
        return 403;
    }
}

package app.log;

import android.content.ContentValues;
import android.content.SharedPreferences;

import app.filebrowser.BackgroundTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Edits the ProviderPreferences. Each commit puts the values into memory at once and makes one
 * PendingChanges of them: a row for each value written (type codes 0 string, 1 boolean, 2 float,
 * 3 integer, 4 long) and the keys removed, both encoded by AppUtils, which BackgroundTask kind 11
 * stores in the provider, one batch after another.
 */
public class ProviderEditor implements SharedPreferences.Editor {

    private final ProviderPreferences preferences;
    private final Map<String, Object> written = new LinkedHashMap<>();
    private final Set<String> removed = new LinkedHashSet<>();
    private boolean clear;

    public ProviderEditor(ProviderPreferences preferences) {
        this.preferences = preferences;
    }

    private ProviderEditor put(String key, Object value) {
        synchronized (this) {
            this.removed.remove(key);
            this.written.put(key, value);
        }
        return this;
    }

    @Override
    public ProviderEditor putString(String key, String value) {
        return value == null ? remove(key) : put(key, value);
    }

    @Override
    public ProviderEditor putStringSet(String key, Set<String> values) {
        throw new UnsupportedOperationException("The provider preferences hold no string sets");
    }

    @Override
    public ProviderEditor putInt(String key, int value) {
        return put(key, value);
    }

    @Override
    public ProviderEditor putLong(String key, long value) {
        return put(key, value);
    }

    @Override
    public ProviderEditor putFloat(String key, float value) {
        return put(key, value);
    }

    @Override
    public ProviderEditor putBoolean(String key, boolean value) {
        return put(key, value);
    }

    @Override
    public ProviderEditor remove(String key) {
        synchronized (this) {
            this.written.remove(key);
            this.removed.add(key);
        }
        return this;
    }

    @Override
    public ProviderEditor clear() {
        synchronized (this) {
            this.clear = true;
        }
        return this;
    }

    @Override
    public boolean commit() {
        commitToProvider();
        return true;
    }

    @Override
    public void apply() {
        commitToProvider();
    }

    /** Puts the edits into memory, hands their batch to BackgroundTask kind 11 and returns it. */
    public PendingChanges commitToProvider() {
        ArrayList<ContentValues> inserts = new ArrayList<>();
        ArrayList<String> removedKeys = new ArrayList<>();
        ArrayList<String> changedKeys = new ArrayList<>();
        synchronized (this) {
            synchronized (ProviderPreferences.lock) {
                Map values = this.preferences.values;
                if (this.clear) {
                    for (Object key : values.keySet()) {
                        this.removed.add((String) key);
                    }
                    values.clear();
                    this.clear = false;
                }
                for (String key : this.removed) {
                    values.remove(key);
                    removedKeys.add(AppUtils.encrypt(key));
                    changedKeys.add(key);
                }
                for (Map.Entry<String, Object> entry : this.written.entrySet()) {
                    Object value = entry.getValue();
                    values.put(entry.getKey(), value);
                    ContentValues row = new ContentValues();
                    row.put("key", AppUtils.encrypt(entry.getKey()));
                    row.put("value", AppUtils.encrypt(String.valueOf(value)));
                    row.put("type", typeOf(value));
                    inserts.add(row);
                    changedKeys.add(entry.getKey());
                }
            }
            this.removed.clear();
            this.written.clear();
        }
        PendingChanges batch = new PendingChanges(inserts.toArray(new ContentValues[0]),
                removedKeys.toArray(new String[0]), changedKeys.toArray(new String[0]));
        new BackgroundTask(this.preferences, 11).execute(new PendingChanges[]{batch});
        return batch;
    }

    private static int typeOf(Object value) {
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Float) {
            return 2;
        }
        if (value instanceof Integer) {
            return 3;
        }
        if (value instanceof Long) {
            return 4;
        }
        return 0;
    }
}

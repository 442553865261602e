/*
 * Each instance starts active with no listeners and an empty disposable reference. release turns
 * it off, and the static map records which instances exist. Access to instances must be wrapped in
 * synchronized (lock), because the map is a plain HashMap.
 */
package app.background;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One named app instance. The instances map, guarded by lock, holds every live instance; the
 * background-state notifier and the unlock receiver walk it.
 */
public final class AppInstance {
    public static final Object lock = new Object();
    public static final Map<String, AppInstance> instances = new HashMap<>();

    public final AtomicBoolean isActive = new AtomicBoolean(true);
    public final List<ListenerEntry> listeners = new ArrayList<>();
    /**
     * Empty at start; the reference is set atomically by whoever attaches a disposable.
     */
    public final AtomicReference disposableRef = new AtomicReference();

    /**
     * Stops the instance: it no longer counts as active and drops its listeners.
     */
    public final void release() {
        // The flag is cleared before the listeners are dropped, so a reader that checks isActive
        // first sees the instance as stopped. The instance stays in instances, and only its flag
        // and listeners change.
        isActive.set(false);
        listeners.clear();
    }
}

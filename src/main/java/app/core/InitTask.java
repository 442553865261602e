/*
 * Runnable whose only work, on whatever thread runs it, is asking the core to queue the equipment
 * check on the main thread.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The start-up step that BackgroundTask 0 starts on a thread of its own once the badge check is done:
 * it goes on to the equipment check (AppCore.checkEquipment()). Its callers give kind 0 and an empty
 * token.
 */
public final class InitTask implements Runnable {
    public final AppCore appCore;
    /**
     * Neither token nor kind is read by run; both are only stored.
     */
    public final AtomicReference<String> token;
    public final int kind;

    public InitTask(AppCore appCore, AtomicReference<String> token, int kind) {
        this.appCore = appCore;
        this.token = token;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.appCore.checkEquipment();
    }
}

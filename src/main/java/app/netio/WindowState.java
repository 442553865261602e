/*
 * Holds two long window counters, a priority that starts at 1, and a ChipOwner made from the given
 * config and pool entry.
 */
package app.netio;

import app.netio.model.ChipOwner;
import app.netio.model.EquipmentOwner;
import app.netio.model.RouteConfig;

import java.util.Objects;

public final class WindowState {
    public final ChipOwner frameWriter;
    public long localWindow;
    public long remoteWindow;
    public int priority;

    public WindowState(RouteConfig config, EquipmentOwner poolEntry) {
        this.priority = 1;
        // A null config throws NullPointerException before any ChipOwner is built.
        Objects.requireNonNull(config);
        this.frameWriter = poolEntry == null
                ? new ChipOwner(config, null)
                : new ChipOwner(config, poolEntry);
    }
}

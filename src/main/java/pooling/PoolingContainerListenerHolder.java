/*
 * Holds the listeners attached to one view; the helper walks this list from the end when
 * releasing.
 */
package pooling;

import java.util.ArrayList;

public final class PoolingContainerListenerHolder {
    public final ArrayList listeners = new ArrayList();
}

/*
 * Binder interface for a callback told which tables were invalidated; the descriptor is built by
 * replacing each $ with a dot.
 */
package invalidation;

import android.os.IInterface;
import android.os.RemoteException;

public interface MultiInstanceInvalidationCallback extends IInterface {

	String descriptor = "androidx$room$IMultiInstanceInvalidationCallback".replace('$', '.');

	void onInvalidated(String[] tables) throws RemoteException;
}

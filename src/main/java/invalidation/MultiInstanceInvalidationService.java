/*
 * Binder marker interface whose descriptor is its dotted name, built by replacing each $.
 */
package invalidation;

import android.os.IInterface;

public interface MultiInstanceInvalidationService extends IInterface {

	String descriptor = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');
}

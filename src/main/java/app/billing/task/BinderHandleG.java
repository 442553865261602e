/*
 * Exposes a publicly assigned IBinder field through IInterface's asBinder method.
 */
package app.billing.task;

import android.os.IBinder;
import android.os.IInterface;

public final class BinderHandleG implements IInterface {

   public IBinder binder;

    @Override
    public IBinder asBinder() {
        return this.binder;
    }
}

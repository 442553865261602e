package com.google.android.gms.maps.internal;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.function.Consumer;

/**
 * Part of the plain stand-in for the Google Maps renderer of Google Play services (see CreatorImpl):
 * one object of the renderer as the play-services-maps client reaches it, a Binder that answers the
 * numbered calls of one of the client's interfaces, with the helpers that read and write their
 * arguments as the client's own proxies and stubs do.
 */
abstract class RendererObject extends Binder {

    private final String descriptor;

    RendererObject(String descriptor) {
        this.descriptor = descriptor;
    }

    /** Answers one call; the reply already holds "no exception". */
    abstract void call(int code, Parcel in, Parcel out);

    @Override
    protected boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, in, out, flags);
        }
        in.enforceInterface(descriptor);
        out.writeNoException();
        call(code, in, out);
        return true;
    }

    static Object unwrap(Parcel in) {
        IBinder binder = in.readStrongBinder();
        return binder == null ? null : ObjectWrapper.unwrap(IObjectWrapper.Stub.asInterface(binder));
    }

    static <T> T read(Parcel in, Parcelable.Creator<T> creator) {
        return in.readInt() != 0 ? creator.createFromParcel(in) : null;
    }

    static void write(Parcel out, Parcelable value) {
        out.writeInt(value == null ? 0 : 1);
        if (value != null) {
            value.writeToParcel(out, 0);
        }
    }

    static boolean readBoolean(Parcel in) {
        return in.readInt() != 0;
    }

    /** Calls a callback of the client (the first call of its interface) on the main thread, later. */
    static void post(IBinder callback, String callbackDescriptor, Consumer<Parcel> arguments) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(callbackDescriptor);
                arguments.accept(data);
                callback.transact(1, data, reply, 0);
                reply.readException();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                data.recycle();
                reply.recycle();
            }
        });
    }
}

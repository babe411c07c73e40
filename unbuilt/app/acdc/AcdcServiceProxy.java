/*
 * Client side of a Binder interface: each call fills a pooled data Parcel with the interface token
 * and its arguments, sends it to remote under a fixed transaction code, and rethrows any exception
 * the far side wrote into the reply. remote must be assigned before any call, since every method
 * dereferences it.
 */
package app.acdc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import acdc.AcdcListener;

public final class AcdcServiceProxy implements AcdcService {
    public IBinder remote;

    public void sendStart(StartRequest request, AcdcListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.meta.wearable.acdc.ACDCService");
            // The int 1 goes ahead of the request body and the listener follows it; the remote
            // reads the bytes in this exact order, so these writes must not be reordered.
            data.writeInt(1);
            request.writeToParcel(data, 0);
            data.writeStrongInterface(listener);
            // Flags 0 makes transact block until the reply arrives; code 2 here, 6 in sendStop and
            // 3 in registerListener pick which remote method runs.
            remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            // Recycling in finally returns both parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public void sendStop(StopRequest request, AcdcListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.meta.wearable.acdc.ACDCService");
            data.writeInt(1);
            request.writeToParcel(data, 0);
            data.writeStrongInterface(listener);
            remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void registerListener(AcdcListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.meta.wearable.acdc.ACDCService");
            data.writeStrongInterface(listener);
            remote.transact(3, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}

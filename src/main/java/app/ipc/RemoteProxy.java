package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.binder = remote;
        this.descriptor = descriptor;
    }

    /*
     * Submits a transaction and returns the reply parcel. The request parcel is
     * always recycled; the reply parcel is recycled if a RuntimeException or
     * RemoteException occurs, otherwise it is handed to the caller.
     */
    protected final Parcel transactForReply(int code, Parcel data)
            throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flags 0 makes this a two-way call that waits for the reply.
            this.binder.transact(code, data, reply, 0);
            // readException rethrows an exception the remote side wrote into the reply, so the
            // catch below frees the reply before passing it on.
            reply.readException();
            return reply;
        } catch (RuntimeException | RemoteException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
    }

    protected final Parcel newRequestParcel() {
        Parcel data = Parcel.obtain();
        // The interface token goes first so the receiving side can check the descriptor before
        // reading any arguments.
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}

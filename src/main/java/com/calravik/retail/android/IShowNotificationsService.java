/*
 * Binder interface that carries two lists of FilterableNotification, the ones to show and the ones
 * filtered out, from a caller to an implementation that may run in another process. Stub is the
 * receiving side: it decodes each incoming transaction and calls showNotifications on itself.
 * NotificationsServiceProxy is the calling side: it writes the descriptor token and both lists
 * into a parcel and sends them through the remote binder. Both sides must write and read the lists
 * in the same order, toShow first and then filtered.
 */
package com.calravik.retail.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IShowNotificationsService extends IInterface{
    void showNotifications(List<FilterableNotification> toShow, List<FilterableNotification> filtered) throws RemoteException;

    static abstract public class Stub extends Binder implements IShowNotificationsService {
        static private final String DESCRIPTOR = "com.calravik.retail.android.IShowNotificationsService";

        static private final int TRANSACTION_showNotifications = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface finds it when the
            // caller runs in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        static public IShowNotificationsService asInterface(IBinder obj) {
            if (null == obj) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);

            // A local match is returned as is and called directly with no parceling; anything else
            // is wrapped in a proxy.
            if ((null != local) && (local instanceof IShowNotificationsService))
                return (IShowNotificationsService) local;

            return new NotificationsServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_showNotifications: {
                    // Throws SecurityException if the token written by the caller does not match
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);

                    List<FilterableNotification> toShow = data.createTypedArrayList(FilterableNotification.CREATOR);
                    List<FilterableNotification> filtered = data.createTypedArrayList(FilterableNotification.CREATOR);

                    showNotifications(toShow, filtered);

                    // Lets the proxy's readException see that the call succeeded.
                    reply.writeNoException();
                    return true;
                }
                default: {
                  return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static final class NotificationsServiceProxy implements IShowNotificationsService {
            public IBinder remote;

            public NotificationsServiceProxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder()
            {
                return remote;
            }

            @Override
            public final void showNotifications(List<FilterableNotification> toShow, List<FilterableNotification> filtered) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeTypedList(toShow);
                    data.writeTypedList(filtered);

                    // Flags of 0 make this a blocking two-way call that returns only after the
                    // remote onTransact has finished.
                    remote.transact(TRANSACTION_showNotifications, data, reply, 0);

                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both go back in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}

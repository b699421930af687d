/*
 * Stand-in for the Play Install Referrer library's client (com.android.installreferrer), which no registry
 * serves here. It holds the connection state the app's ReferrerReceiver drives (0 disconnected, 1 connecting,
 * 2 connected, 3 closed) and talks to the store's referrer service over its binder interface.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class ReferrerClientImpl extends ReferrerClient {
    private static final String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";

    /** The store's referrer service, as its one call. */
    public interface ReferrerService {
        Bundle requestReferrer(Bundle request) throws RemoteException;
    }

    public final Context context;
    public int clientState = 0;
    public ReferrerService service;
    public ServiceConnection connection;

    public ReferrerClientImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    public final class ReferrerServiceConnection implements ServiceConnection {
        private final ReferrerStateListener listener;

        public ReferrerServiceConnection(ReferrerStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = request -> {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            };
            clientState = 2;
            listener.onInstallReferrerSetupFinished(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            clientState = 0;
            listener.onInstallReferrerServiceDisconnected();
        }
    }
}

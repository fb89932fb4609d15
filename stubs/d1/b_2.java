// Stand-in for play-services-base's binder stub base (R8-renamed d1.b_2): a Binder for one
// interface descriptor whose onTransact checks the caller's interface token and hands the
// transaction to e2. Codes above LAST_CALL_TRANSACTION (ping, dump, interface queries) go to Binder.
package d1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class b_2 extends Binder implements IInterface {
    private final String descriptor;

    protected b_2(String descriptor) {
        this.descriptor = descriptor;
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(descriptor);
        return e2(code, data, reply, flags);
    }

    /** Handles one call; returns false for a code it does not know. */
    protected boolean e2(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }
}

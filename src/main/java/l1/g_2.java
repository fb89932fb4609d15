package l1;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class g_2 extends d1.a_2 implements IInterface {
    g_2(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void e2(j_2 signInRequest, f_2 signInCallbacks) throws RemoteException {
        Parcel data = a();
        d1.c_2.b(data, signInRequest);
        d1.c_2.c(data, signInCallbacks);
        // Transaction code 12 and the order of request, then callbacks, must match the service
        // side.
        A0(12, data);
    }
}

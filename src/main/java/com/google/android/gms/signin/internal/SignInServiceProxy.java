/*
 * Client-side proxy for the remote sign-in service: signIn packs a zai request and the callbacks'
 * binder into a parcel tagged with the ISignInService descriptor and sends it as one transaction;
 * results come back later through the callbacks' own binder, not as a return value.
 */
package com.google.android.gms.signin.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.base.zac;

public final class SignInServiceProxy extends zaa implements IInterface {
    SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void signIn(zai signInRequest, SignInCallbacks signInCallbacks) throws RemoteException {
        Parcel data = zaa();
        zac.zac(data, signInRequest);
        zac.zad(data, signInCallbacks);
        // Transaction code 12 and the order of request, then callbacks, must match the service
        // side.
        zac(12, data);
    }
}

/*
 * Binder receiver for sign-in callbacks: the constructor gives zab the ISignInCallbacks
 * descriptor, incoming transactions reach zaa, and zaa decodes each code's arguments with the
 * matching CREATOR. A subclass supplies onSignInComplete, the one method called from here, and is
 * handed each decoded SignInResponse; every other known code is acknowledged without reaching the
 * subclass.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

/**
 * Dispatches incoming transactions for the sign-in callbacks interface descriptor.
 */
public abstract class SignInCallbacksStub extends zab implements SignInCallbacks {
    /**
     * Callers must write this same descriptor as their interface token; SignInParcelTest writes it
     * before every call.
     */
    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean zaa(int code, Parcel parcel, Parcel reply, int flags) {
        // Arguments are read in their written order. Only code 8 is passed on, to
        // onSignInComplete; the others are read and dropped.
        switch (code) {
            // Dropped arguments are still read so none is left in the parcel; SignInParcelTest
            // checks that nothing remains unread after a handled code.
            case 3: {
                ConnectionResult connectionResult = zac.zaa(parcel, ConnectionResult.CREATOR);
                zaa response = zac.zaa(parcel, zaa.CREATOR);
                break;
            }
            case 4: {
                Status status = zac.zaa(parcel, Status.CREATOR);
                break;
            }
            case 6: {
                Status status = zac.zaa(parcel, Status.CREATOR);
                break;
            }
            case 7: {
                Status status = zac.zaa(parcel, Status.CREATOR);
                // The account may arrive absent; SignInParcelTest sends null for it.
                GoogleSignInAccount googleSignInAccount = zac.zaa(parcel, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8:
                onSignInComplete(zac.zaa(parcel, SignInResponse.CREATOR));
                break;
            case 9: {
                zag result = zac.zaa(parcel, zag.CREATOR);
                break;
            }
            default:
                // Unknown codes return false, leaving them unhandled.
                return false;
        }
        // Known codes write a no-exception header so the caller sees success.
        reply.writeNoException();
        return true;
    }
}

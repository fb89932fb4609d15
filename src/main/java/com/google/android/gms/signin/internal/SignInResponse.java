/*
 * Parcelable result of a sign-in, carrying a version code, a ConnectionResult and a zav;
 * writeToParcel emits it as a safe-parcel object, and CREATOR rebuilds it when SignInCallbacksStub
 * reads transaction code 8 and passes it to onSignInComplete.
 */
package com.google.android.gms.signin.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.zav;

public final class SignInResponse extends AbstractSafeParcelable {
    /**
     * SignInResponseCreator rebuilds an instance from the numbered fields writeToParcel writes.
     */
    public static final Parcelable.Creator<SignInResponse> CREATOR = new SignInResponseCreator();
    /**
     * Package-private and without a getter, so code in this package, SignInParcelTest included,
     * reads it directly.
     */
    final int versionCode;
    private final ConnectionResult connectionResult;
    private final zav resolveAccountResponse;

    /**
     * Either object may be null; SignInParcelTest shows such fields come back as null after a
     * round trip through a parcel.
     */
    SignInResponse(int versionCode, ConnectionResult connectionResult, zav resolveAccountResponse) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.resolveAccountResponse = resolveAccountResponse;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final zav getResolveAccountResponse() {
        return this.resolveAccountResponse;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Field numbers 1 to 3 are what CREATOR reads back, so renumbering breaks parcelling. The
        // header is closed last.
        SafeParcelWriter.writeInt(parcel, 1, this.versionCode);
        SafeParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 3, this.resolveAccountResponse, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }
}

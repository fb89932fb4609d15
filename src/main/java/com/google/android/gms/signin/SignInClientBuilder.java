/*
 * Sign-in Api.AbstractClientBuilder whose buildClient hands obj to b_2.a and reads l1.a_2.M into a
 * local before ending in an exception, so a caller never gets a client back; SignInParcelTest
 * expects NullPointerException for a null obj and ClassCastException for a plain Object.
 */
package com.google.android.gms.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        android.support.v4.media.session.b_2.a(obj);
        int constant = l1.a_2.M;
        // throw null raises NullPointerException, so this method never returns normally.
        throw null;
    }
}

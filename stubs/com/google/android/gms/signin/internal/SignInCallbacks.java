// Stand-in for play-services-base's sign-in callbacks interface, whose own form takes the
// library's response type: SignInCallbacksStub implements this one and SignInServiceProxy sends
// its binder. onSignInComplete is the sign-in-complete callback.
package com.google.android.gms.signin.internal;

import android.os.IInterface;

public interface SignInCallbacks extends IInterface {
    void onSignInComplete(SignInResponse response);
}

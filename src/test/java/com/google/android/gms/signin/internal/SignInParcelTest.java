/*
 * Robolectric tests that run the sign-in Binder classes over real Parcels: send plays the caller
 * of a SignInCallbacksStub, a local Binder plays the service behind SignInServiceProxy, and the
 * client builder is reached by reflection because it is package-private in another package.
 * Arguments are laid out as an int presence flag followed by the object, the layout the stub's
 * reads consume.
 */
package com.google.android.gms.signin.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zat;
import com.google.android.gms.common.internal.zav;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-in callbacks stub, service proxy, response parcel and client builder, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class SignInParcelTest {
    /**
     * Every response the stub hands to onSignInComplete, in arrival order; the tests read it to
     * see which codes reach the subclass.
     */
    private final List<SignInResponse> received = new ArrayList<>();
    private final SignInCallbacksStub callbacks = new SignInCallbacksStub() {
        @Override
        public void onSignInComplete(SignInResponse response) {
            received.add(response);
        }
    };

    /** Sends code with the flagged arguments; a handled call must read them all and answer no exception. */
    private boolean send(int code, Parcelable... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The descriptor the stub was built with, written as the interface token.
        data.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        for (Parcelable arg : args) {
            // 1 followed by the object's fields, or 0 alone for null.
            data.writeInt(arg == null ? 0 : 1);
            if (arg != null) {
                arg.writeToParcel(data, 0);
            }
        }
        // transact on a local Binder runs the stub in this thread, so received is already updated
        // when it returns.
        boolean handled = callbacks.asBinder().transact(code, data, reply, 0);
        if (handled) {
            // No unread bytes proves the case read exactly the arguments that were sent, in order.
            assertEquals(0, data.dataAvail());
            reply.readException();
        }
        data.recycle();
        reply.recycle();
        return handled;
    }

    @Test
    public void signInCompleteHandsOnAnEqualResponse() throws Exception {
        // zav's constructor is not public, so reflection builds the nested response.
        Constructor<zav> resolveAccountResponse = zav.class.getDeclaredConstructor(
                int.class, IBinder.class, ConnectionResult.class, boolean.class, boolean.class);
        resolveAccountResponse.setAccessible(true);
        // The response goes out through its own writeToParcel and comes back through CREATOR
        // inside the stub, so the asserts below cover all three numbered fields.
        assertTrue(send(8, new SignInResponse(1, new ConnectionResult(4),
                resolveAccountResponse.newInstance(1, null, new ConnectionResult(6), false, false))));
        assertEquals(1, received.size());
        SignInResponse response = received.get(0);
        assertEquals(1, response.versionCode);
        assertEquals(4, response.getConnectionResult().getErrorCode());
        assertEquals(6, response.getResolveAccountResponse().zaa().getErrorCode());

        // Absent objects must come back as null, not as empty instances.
        assertTrue(send(8, new SignInResponse(1, null, null)));
        assertNull(received.get(1).getConnectionResult());
        assertNull(received.get(1).getResolveAccountResponse());
    }

    @Test
    public void otherCallbacksAreReadAndAnsweredUnknownCodesRefused() throws Exception {
        // Each known code gets arguments of the types its case reads; send's unread-data check
        // shows each one was consumed.
        assertTrue(send(3, new ConnectionResult(0), new zaa()));
        assertTrue(send(4, new Status(0)));
        assertTrue(send(6, new Status(8, "interrupted")));
        assertTrue(send(7, new Status(0), null));
        assertTrue(send(9, new zag(Arrays.asList("email"), "token")));
        // No case exists for 5 or 13, so transact returns false and send skips its reply checks.
        assertFalse(send(5));
        assertFalse(send(13));
        assertTrue(received.isEmpty());
    }

    @Test
    public void signInSendsRequestAndCallbacksAsTransaction12() throws Exception {
        // Filled by the fake service with the code, the decoded request and the callback binder,
        // in that order.
        List<Object> seen = new ArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Throws if the proxy wrote a different interface token.
                data.enforceInterface("com.google.android.gms.signin.internal.ISignInService");
                seen.add(code);
                seen.add(data.readInt() == 0 ? null : zai.CREATOR.createFromParcel(data));
                // The callbacks travel as a binder, not as parcelled data.
                seen.add(data.readStrongBinder());
                reply.writeNoException();
                return true;
            }
        };
        Account account = new Account("user@example.com", "com.google");
        zai request = new zai(1, new zat(account, 0, null));
        new SignInServiceProxy(service).signIn(request, callbacks);
        assertEquals(12, seen.get(0));
        // The request is compared by its marshalled bytes.
        assertArrayEquals(marshall(request), marshall((zai) seen.get(1)));
        // The stub's very own binder arrives, so the service can call back into it.
        assertSame(callbacks.asBinder(), seen.get(2));
    }

    @Test
    public void internalClientBuilderThrowsAsItsCommentSays() throws Exception {
        // Loaded by name and opened by reflection since the class is package-private in another
        // package.
        Constructor<?> make = Class.forName("com.google.android.gms.signin.SignInClientBuilder").getDeclaredConstructor();
        make.setAccessible(true);
        Api.AbstractClientBuilder builder = (Api.AbstractClientBuilder) make.newInstance();
        assertThrows(NullPointerException.class, () -> builder.buildClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), null, null, (GoogleApiClient.ConnectionCallbacks) null, null));
        // A plain Object fails with ClassCastException instead of reaching the closing throw.
        assertThrows(ClassCastException.class, () -> builder.buildClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), null, new Object(), (GoogleApiClient.ConnectionCallbacks) null, null));
    }

    /**
     * Raw fields of value only, without the presence flag that send writes.
     */
    private static byte[] marshall(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}

package l1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import com.google.android.gms.common.api.Status;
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
    private final List<l_2> received = new ArrayList<>();
    private final e_2 callbacks = new e_2() {
        @Override
        public void M0(l_2 response) {
            received.add(response);
        }
    };

    /** Sends code with the flagged arguments; a handled call must read them all and answer no exception. */
    private boolean send(int code, Parcelable... args) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
        for (Parcelable arg : args) {
            data.writeInt(arg == null ? 0 : 1);
            if (arg != null) {
                arg.writeToParcel(data, 0);
            }
        }
        boolean handled = callbacks.asBinder().transact(code, data, reply, 0);
        if (handled) {
            assertEquals(0, data.dataAvail());
            reply.readException();
        }
        data.recycle();
        reply.recycle();
        return handled;
    }

    @Test
    public void signInCompleteHandsM0AnEqualResponse() throws Exception {
        assertTrue(send(8, new l_2(1, new Q0.b_2(4), new T0.H_2(new Q0.b_2(6)))));
        assertEquals(1, received.size());
        l_2 response = received.get(0);
        assertEquals(1, response.e);
        assertEquals(4, response.d().getErrorCode());
        assertEquals(6, response.e().getConnectionResult().getErrorCode());

        assertTrue(send(8, new l_2(1, null, null)));
        assertNull(received.get(1).d());
        assertNull(received.get(1).e());
    }

    @Test
    public void otherCallbacksAreReadAndAnsweredUnknownCodesRefused() throws Exception {
        assertTrue(send(3, new Q0.b_2(0), new b_2(0, null)));
        assertTrue(send(4, new Status(0)));
        assertTrue(send(6, new Status(8, "interrupted")));
        assertTrue(send(7, new Status(0), null));
        assertTrue(send(9, new h_2(Arrays.asList("email"), "token")));
        assertFalse(send(5));
        assertFalse(send(13));
        assertTrue(received.isEmpty());
    }

    @Test
    public void signInSendsRequestAndCallbacksAsTransaction12() throws Exception {
        List<Object> seen = new ArrayList<>();
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.signin.internal.ISignInService");
                seen.add(code);
                seen.add(data.readInt() == 0 ? null : j_2.CREATOR.createFromParcel(data));
                seen.add(data.readStrongBinder());
                reply.writeNoException();
                return true;
            }
        };
        Account account = new Account("user@example.com", "com.google");
        new g_2(service).e2(new j_2(account), callbacks);
        assertEquals(12, seen.get(0));
        assertEquals(account, ((j_2) seen.get(1)).getAccount());
        assertSame(callbacks.asBinder(), seen.get(2));
    }

    @Test
    public void internalClientBuilderThrowsAsItsCommentSays() throws Exception {
        Constructor<?> make = Class.forName("k1.c_2").getDeclaredConstructor();
        make.setAccessible(true);
        R0.a_2.a_3 builder = (R0.a_2.a_3) make.newInstance();
        assertThrows(NullPointerException.class, () -> builder.a(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new T0.d_2(), null, null, null));
        assertThrows(ClassCastException.class, () -> builder.a(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new T0.d_2(), new Object(), null, null));
    }
}

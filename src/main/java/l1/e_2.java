package l1;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

/**
 * Dispatches incoming transactions for the sign-in callbacks interface descriptor.
 */
public abstract class e_2 extends d1.b_2 implements f_2 {
    public e_2() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean e2(int code, Parcel parcel, Parcel reply, int flags) {
        // Arguments are read in their written order. Only code 8 is passed on, to M0; the others
        // are read and dropped.
        switch (code) {
            case 3: {
                Q0.b_2 connectionResult = (Q0.b_2) d1.c_2.a(parcel, Q0.b_2.CREATOR);
                b_2 response = (b_2) d1.c_2.a(parcel, b_2.CREATOR);
                break;
            }
            case 4: {
                Status status = (Status) d1.c_2.a(parcel, Status.CREATOR);
                break;
            }
            case 6: {
                Status status = (Status) d1.c_2.a(parcel, Status.CREATOR);
                break;
            }
            case 7: {
                Status status = (Status) d1.c_2.a(parcel, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) d1.c_2.a(parcel, GoogleSignInAccount.CREATOR);
                break;
            }
            case 8:
                M0((l_2) d1.c_2.a(parcel, l_2.CREATOR));
                break;
            case 9: {
                h_2 result = (h_2) d1.c_2.a(parcel, h_2.CREATOR);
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

// Stand-in for play-services-base's ResolveAccountResponse (R8-renamed T0.H_2), a SafeParcel
// value: field 1 version, field 2 connection result. Its CREATOR skips fields it does not know.
package T0;

import android.os.Parcel;
import android.os.Parcelable;

public final class H_2 extends U0.a_2 {
    public static final Parcelable.Creator<H_2> CREATOR = new Parcelable.Creator<H_2>() {
        @Override
        public H_2 createFromParcel(Parcel parcel) {
            return new H_2(U0.b_2.readObjectField(parcel, 2, Q0.b_2.CREATOR));
        }

        @Override
        public H_2[] newArray(int size) {
            return new H_2[size];
        }
    };

    private final Q0.b_2 connectionResult;

    public H_2(Q0.b_2 connectionResult) {
        this.connectionResult = connectionResult;
    }

    public Q0.b_2 getConnectionResult() {
        return connectionResult;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = U0.c_2.a(parcel);
        U0.c_2.h(parcel, 1, 1);
        U0.c_2.l(parcel, 2, connectionResult, flags, false);
        U0.c_2.b(parcel, header);
    }
}

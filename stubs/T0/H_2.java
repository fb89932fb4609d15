// Stand-in for play-services-base's ResolveAccountResponse (R8-renamed T0.H_2), a SafeParcel
// value: field 1 version, field 2 connection result. Its CREATOR skips fields it does not know.
package T0;

import android.os.Parcel;
import android.os.Parcelable;

public final class H_2 extends U0.a_2 {
    public static final Parcelable.Creator<H_2> CREATOR = new Parcelable.Creator<H_2>() {
        @Override
        public H_2 createFromParcel(Parcel parcel) {
            int end = U0.b_2.beginObject(parcel);
            Q0.b_2 connectionResult = null;
            while (parcel.dataPosition() < end) {
                int header = U0.b_2.readHeader(parcel);
                if (U0.b_2.fieldId(header) == 2) {
                    connectionResult = U0.b_2.readParcelable(parcel, header, Q0.b_2.CREATOR);
                } else {
                    U0.b_2.skip(parcel, header);
                }
            }
            U0.b_2.finishObject(parcel, end);
            return new H_2(connectionResult);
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

// Stand-in for play-services-base's ConnectionResult (R8-renamed Q0.b_2), a SafeParcel value:
// field 1 version, field 2 status code. Its CREATOR skips fields it does not know.
package Q0;

import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 extends U0.a_2 {
    public static final Parcelable.Creator<b_2> CREATOR = new Parcelable.Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel parcel) {
            int end = U0.b_2.beginObject(parcel);
            int statusCode = 0;
            while (parcel.dataPosition() < end) {
                int header = U0.b_2.readHeader(parcel);
                if (U0.b_2.fieldId(header) == 2) {
                    statusCode = U0.b_2.readInt(parcel, header);
                } else {
                    U0.b_2.skip(parcel, header);
                }
            }
            U0.b_2.finishObject(parcel, end);
            return new b_2(statusCode);
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };

    private final int statusCode;

    public b_2(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = U0.c_2.a(parcel);
        U0.c_2.h(parcel, 1, 1);
        U0.c_2.h(parcel, 2, statusCode);
        U0.c_2.b(parcel, header);
    }
}

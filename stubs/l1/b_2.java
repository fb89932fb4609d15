// Stand-in for play-services-base's AuthAccountResult (R8-renamed l1.b_2), a SafeParcel value
// that l1/e_2 reads and drops: field 1 version, 2 connection result code, 3 resolution intent.
package l1;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class b_2 extends U0.a_2 {
    public static final Parcelable.Creator<b_2> CREATOR = new Parcelable.Creator<b_2>() {
        @Override
        public b_2 createFromParcel(Parcel parcel) {
            int end = U0.b_2.beginObject(parcel);
            int connectionResultCode = 0;
            Intent resolutionIntent = null;
            while (parcel.dataPosition() < end) {
                int header = U0.b_2.readHeader(parcel);
                switch (U0.b_2.fieldId(header)) {
                    case 2:
                        connectionResultCode = U0.b_2.readInt(parcel, header);
                        break;
                    case 3:
                        resolutionIntent = U0.b_2.readParcelable(parcel, header, Intent.CREATOR);
                        break;
                    default:
                        U0.b_2.skip(parcel, header);
                        break;
                }
            }
            U0.b_2.finishObject(parcel, end);
            return new b_2(connectionResultCode, resolutionIntent);
        }

        @Override
        public b_2[] newArray(int size) {
            return new b_2[size];
        }
    };

    private final int connectionResultCode;
    private final Intent resolutionIntent;

    b_2(int connectionResultCode, Intent resolutionIntent) {
        this.connectionResultCode = connectionResultCode;
        this.resolutionIntent = resolutionIntent;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = U0.c_2.a(parcel);
        U0.c_2.h(parcel, 1, 1);
        U0.c_2.h(parcel, 2, connectionResultCode);
        U0.c_2.l(parcel, 3, resolutionIntent, flags, false);
        U0.c_2.b(parcel, header);
    }
}

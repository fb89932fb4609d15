// Stand-in for play-services-base's SignInResponse Creator (R8-renamed l1.m_2): reads what
// l_2.writeToParcel writes (field 1 int, 2 connection result, 3 resolve-account response) and
// skips fields it does not know.
package l1;

import android.os.Parcel;
import android.os.Parcelable;

public final class m_2 implements Parcelable.Creator<l_2> {
    @Override
    public l_2 createFromParcel(Parcel parcel) {
        int end = U0.b_2.beginObject(parcel);
        int version = 0;
        Q0.b_2 connectionResult = null;
        T0.H_2 resolveAccountResponse = null;
        while (parcel.dataPosition() < end) {
            int header = U0.b_2.readHeader(parcel);
            switch (U0.b_2.fieldId(header)) {
                case 1:
                    version = U0.b_2.readInt(parcel, header);
                    break;
                case 2:
                    connectionResult = U0.b_2.readParcelable(parcel, header, Q0.b_2.CREATOR);
                    break;
                case 3:
                    resolveAccountResponse = U0.b_2.readParcelable(parcel, header, T0.H_2.CREATOR);
                    break;
                default:
                    U0.b_2.skip(parcel, header);
                    break;
            }
        }
        U0.b_2.finishObject(parcel, end);
        return new l_2(version, connectionResult, resolveAccountResponse);
    }

    @Override
    public l_2[] newArray(int size) {
        return new l_2[size];
    }
}

// Stand-in for play-services-base's RecordConsentByConsentResultResponse (R8-renamed l1.h_2), a
// SafeParcel value that l1/e_2 reads and drops: field 1 granted scopes, 2 token.
package l1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class h_2 extends U0.a_2 {
    public static final Parcelable.Creator<h_2> CREATOR = new Parcelable.Creator<h_2>() {
        @Override
        public h_2 createFromParcel(Parcel parcel) {
            int end = U0.b_2.beginObject(parcel);
            List<String> grantedScopes = null;
            String token = null;
            while (parcel.dataPosition() < end) {
                int header = U0.b_2.readHeader(parcel);
                switch (U0.b_2.fieldId(header)) {
                    case 1:
                        grantedScopes = U0.b_2.readStringList(parcel, header);
                        break;
                    case 2:
                        token = U0.b_2.readString(parcel, header);
                        break;
                    default:
                        U0.b_2.skip(parcel, header);
                        break;
                }
            }
            U0.b_2.finishObject(parcel, end);
            return new h_2(grantedScopes, token);
        }

        @Override
        public h_2[] newArray(int size) {
            return new h_2[size];
        }
    };

    private final List<String> grantedScopes;
    private final String token;

    h_2(List<String> grantedScopes, String token) {
        this.grantedScopes = grantedScopes;
        this.token = token;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = U0.c_2.a(parcel);
        U0.c_2.writeStringList(parcel, 1, grantedScopes, false);
        U0.c_2.writeString(parcel, 2, token, false);
        U0.c_2.b(parcel, header);
    }
}

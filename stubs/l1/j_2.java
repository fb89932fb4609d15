// Stand-in for play-services-base's SignInRequest (R8-renamed l1.j_2), the SafeParcel value
// l1/g_2 sends: field 1 version, 2 account.
package l1;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

public final class j_2 extends U0.a_2 {
    public static final Parcelable.Creator<j_2> CREATOR = new Parcelable.Creator<j_2>() {
        @Override
        public j_2 createFromParcel(Parcel parcel) {
            return new j_2(U0.b_2.readObjectField(parcel, 2, Account.CREATOR));
        }

        @Override
        public j_2[] newArray(int size) {
            return new j_2[size];
        }
    };

    private final Account account;

    public j_2(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = U0.c_2.a(parcel);
        U0.c_2.h(parcel, 1, 1);
        U0.c_2.l(parcel, 2, account, flags, false);
        U0.c_2.b(parcel, header);
    }
}

package l1;

import T0.H_2;

import android.os.Parcel;
import android.os.Parcelable;

public final class l_2 extends U0.a_2 {
    public static final Parcelable.Creator<l_2> CREATOR = new m_2();
    final int e;
    private final Q0.b_2 f;
    private final H_2 g;

    l_2(int resultCode, Q0.b_2 connectionResult, H_2 resolution) {
        this.e = resultCode;
        this.f = connectionResult;
        this.g = resolution;
    }

    public final Q0.b_2 d() {
        return this.f;
    }

    public final H_2 e() {
        return this.g;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int header = U0.c_2.a(parcel);
        // Field numbers 1 to 3 are what CREATOR reads back, so renumbering breaks parcelling. The
        // header is closed last.
        U0.c_2.h(parcel, 1, this.e);
        U0.c_2.l(parcel, 2, this.f, flags, false);
        U0.c_2.l(parcel, 3, this.g, flags, false);
        U0.c_2.b(parcel, header);
    }
}

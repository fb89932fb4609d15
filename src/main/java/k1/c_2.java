package k1;

import android.content.Context;
import android.os.Looper;

final class c_2 extends R0.a_2.a_3 {
    @Override
    public final R0.a_2.f_2 a(Context context, Looper looper, T0.d_2 clientSettings, Object obj, R0.e_2.a_2 connectionCallbacks, R0.e_2.b_2 connectionFailedListener) {
        android.support.v4.media.session.b_2.a(obj);
        int constant = l1.a_2.M;
        // throw null raises NullPointerException, so this method never returns normally.
        throw null;
    }
}

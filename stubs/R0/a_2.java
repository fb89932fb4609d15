// Stand-in for play-services-base's Api (R8-renamed R0.a_2) with its client builder (a_3) and
// client type (f_2); k1/c_2 only extends the builder.
package R0;

import android.content.Context;
import android.os.Looper;

public final class a_2 {
    private a_2() {
    }

    /** The client an API builds. */
    public interface f_2 {
    }

    /** Builds an API's client. */
    public abstract static class a_3 {
        public abstract f_2 a(Context context, Looper looper, T0.d_2 clientSettings, Object options,
                e_2.a_2 connectionCallbacks, e_2.b_2 connectionFailedListener);
    }
}

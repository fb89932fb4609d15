// Stand-in for play-services-base's sign-in callbacks interface (R8-renamed l1.f_2): l1/e_2
// implements it and l1/g_2 sends its binder. M0 is the sign-in-complete callback.
package l1;

import android.os.IInterface;

public interface f_2 extends IInterface {
    void M0(l_2 response);
}

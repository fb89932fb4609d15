// Stand-in for the options check that SignInClientBuilder calls: it throws ClassCastException
// for any non-null object, as no options type is known to it.
package android.support.v4.media.session;

public final class b_2 {
    private b_2() {
    }

    public static void a(Object object) {
        if (object != null) {
            throw new ClassCastException();
        }
    }
}

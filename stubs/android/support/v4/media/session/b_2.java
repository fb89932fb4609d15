// Stand-in for an R8-synthesized helper called by SignInClientBuilder: it throws
// ClassCastException for any non-null object, in place of a cast to a class R8 removed.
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

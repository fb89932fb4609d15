// Stand-in for play-services-base's sign-in client (R8-renamed l1.a_2): SignInClientBuilder
// reads only its constant M.
package l1;

public final class a_2 {
    public static final int M = 0;

    private a_2() {
    }
}

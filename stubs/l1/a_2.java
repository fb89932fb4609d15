// Stand-in for the sign-in client constant that SignInClientBuilder reads (M); play-services-base
// holds no member of that form.
package l1;

public final class a_2 {
    public static final int M = 0;

    private a_2() {
    }
}

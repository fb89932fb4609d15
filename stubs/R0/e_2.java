// Stand-in for play-services-base's GoogleApiClient (R8-renamed R0.e_2): only its two callback
// types, which k1/c_2 names as parameter types.
package R0;

public abstract class e_2 {
    /** Connection callbacks. */
    public interface a_2 {
    }

    /** Connection-failed listener. */
    public interface b_2 {
    }
}

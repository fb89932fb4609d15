// Stand-in for play-services-base's ClientSettings (R8-renamed T0.d_2): k1/c_2 names it as a
// parameter type only.
package T0;

public final class d_2 {
}

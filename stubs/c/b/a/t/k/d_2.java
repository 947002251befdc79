// Stand-in for the state verifier of a pooled object (no served form): b_2 keeps whether the
// object is back in its pool (a), which the pool factory c.b.a.t.k.a_2 sets and clears.
package c.b.a.t.k;

public abstract class d_2 {

    public static final class b_2 extends d_2 {
        public volatile boolean a;
    }
}

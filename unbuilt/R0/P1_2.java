/*
 * Calls the callback in N whenever E0 runs; N must be set first.
 */
package R0;

public final class P1_2 extends g1.q_2 {
    public E0.t_2 N;

    @Override
    public final void E0() {
        this.N.invoke();
    }
}

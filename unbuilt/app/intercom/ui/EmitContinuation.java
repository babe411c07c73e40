/*
 * Stores the resume value and sets the top bit of label, so a label of 0 becomes -2147483648. It
 * then re-enters collector.emit, passing itself as the continuation.
 */
package app.intercom.ui;

public final class EmitContinuation extends J8.c_2 {
    public Object result;
    public int label;
    public final A4.l_2 collector;

    public EmitContinuation(A4.l_2 collector, H8.a_2 completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Flag that this continuation is being resumed.
        this.label |= 1 << 31;
        return this.collector.emit(null, this);
    }

}

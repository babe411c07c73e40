/*
 * Acts as a draw callback for a canvas receiver. The kind chosen at construction selects between
 * drawing here, with an alpha taken from the progress state, and delegating to
 * TypingIndicatorKt.d.
 */
package app.intercom.ui;

import io.intercom.android.sdk.m5.conversation.ui.components.row.TypingIndicatorKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TypingIndicatorLambda implements Function1 {

    public final int kind;
    public final long color;

    public final U0.c1_2 progress;

    public TypingIndicatorLambda(long color, U0.c1_2 progress, int kind) {
        this.kind = kind;
        this.color = color;
        this.progress = progress;
    }

    @Override
    public final Object invoke(Object arg1) {
        p1.e_2 $this$Canvas;
        switch (kind) {
            case 0 -> {
                $this$Canvas = (p1.e_2) arg1;
                // progress is read on every call. db.f_2.b with bounds 0 and 1 gives the alpha,
                // which is passed to p1.e_2.S along with the color and two zero longs.
                float value = ((Number) this.progress.getValue()).floatValue();
                float min = 0f;
                float max = 1f;
                float alpha = db.f_2.b(value, min, max);
                p1.e_2.S($this$Canvas, color, 0L, 0L, alpha, 118);
                return Unit.a;
            }

            default -> {
                $this$Canvas = (p1.e_2) arg1;
                return TypingIndicatorKt.d(color, progress, $this$Canvas);
            }
        }
    }
}

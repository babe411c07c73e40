/*
 * A Function2 shared by three composable calls, picked by kind: Y3_2.b for kind 0, t5_2.i for kind
 * 1, and CreateTicketContentScreenKt.a for every other kind. The Object fields are cast back to
 * the types each call needs, so a kind paired with fields of other types fails with
 * ClassCastException.
 */
package app.intercom.ui;

import R0.Y3_2;
import R0.Z4;
import R0.p_2;
import R0.t5_2;

import io.intercom.android.sdk.tickets.create.model.CreateTicketViewModel;
import io.intercom.android.sdk.tickets.create.ui.CreateTicketContentScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class WrappedComposableLambda implements Function2 {

    public final int kind;
    public final int flags;
    public final Object state;

    public final Object onAction;

    public final Object onBack;
    public final Object onSubmit;
    public final Object style;
    public final Object onChange;

    /**
     * This constructor always sets kind 0, and its fields hold c1.c_2 values plus a u0.v0_2 style.
     */
    public WrappedComposableLambda(int flags, c1.c_2 state, c1.c_2 onAction, c1.c_2 onBack, c1.c_2 onSubmit, u0.v0_2 style, c1.c_2 onChange, int mask) {
        this.kind = 0;
        this.flags = flags;
        this.state = state;
        this.onAction = onAction;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
        this.style = style;
        this.onChange = onChange;
    }

    /**
     * Takes kind from its last parameter. Here onChange comes before style, the reverse of the
     * first constructor.
     */
    public WrappedComposableLambda(Object state, Object onAction, Object onBack, Object onSubmit, Object onChange, Object style, int flags, int kind) {
        this.kind = kind;
        this.state = state;
        this.onAction = onAction;
        this.onBack = onBack;
        this.onSubmit = onSubmit;
        this.onChange = onChange;
        this.style = style;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object arg1, Object arg2) {
        switch (this.kind) {
            case 0 -> {
                U0.n_2 composer = (U0.n_2) arg1;
                ((Integer) arg2).getClass();
                // The value handed to B is the constant 1, and flags travels as the first ordinary
                // argument of Y3_2.b.
                int i = U0.b_2.B(1);
                Y3_2.b(flags, (c1.c_2) state, (c1.c_2) onAction, (c1.c_2) onBack, (c1.c_2) onSubmit, (u0.v0_2) style, (c1.c_2) onChange, composer, i);
                return Unit.a;
            }
            case 1 -> {
                U0.n_2 composer = (U0.n_2) arg1;
                ((Integer) arg2).getClass();
                int i = U0.b_2.B(flags | 1);
                // flags with its low bit set goes through B. onChange is passed before style in
                // this call.
                t5_2.i((g1.r_2) state, (p_2) onAction, (Z4) onBack, (C1.P_2) onSubmit, (D0.e_2) onChange, (D0.e_2) style, composer, i);
                return Unit.a;
            }

            default -> {
                U0.n_2 composer = (U0.n_2) arg1;
                int value = (Integer) arg2;
                // style is cast to Function1 and passed after onChange. flags and the unboxed
                // Integer are passed without conversion, and the call's result is returned.
                Function1 onSubmitState = (Function1) style;
                return CreateTicketContentScreenKt.a(
                        (CreateTicketViewModel.CreateTicketFormUiState) state,
                        (Function0) onAction,
                        (Function0) onBack,
                        (Function0) onSubmit,
                        (Function1) onChange,
                        onSubmitState,
                        flags,
                        composer,
                        value
                );
            }
        }
    }
}

/*
 * Restart closure for two button layouts that share the same captured arguments. The constructor
 * taking onClick first sets kind 1, and invoke then calls ButtonLayouts.plainButton. The
 * constructor taking modifier first sets kind 0, which routes to ButtonLayouts.filledButton.
 * Either way, invoke takes the composer from its first argument and checks that the second is an
 * Integer. It then passes the stored flags, with the lowest bit set, through updateChangedFlags.
 */
package app.lambdas;

import graphics.Shape;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import modifier.Modifier;
import runtime.ComposeRuntime;
import runtime.Composer;

public final class ActionButtonLambda implements Function2 {
    public final int kind;
    public final Modifier modifier;
    public final Function0 onClick;
    public final boolean enabled;
    public final Shape shape;
    public final ButtonColors buttonColors;
    public final Function2 content;
    public final int flags;

    public ActionButtonLambda(Function0 onClick, Modifier modifier, boolean enabled, Shape shape, ButtonColors buttonColors, Function2 content, int flags) {
        this.kind = 1;
        this.onClick = onClick;
        this.modifier = modifier;
        this.enabled = enabled;
        this.shape = shape;
        this.buttonColors = buttonColors;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        int n;
        Composer composer;
        // Kind 0 matches the empty case 0 and drops out of the switch to the filled-button call
        // below. Any other kind takes the default branch; the constructors only ever set 1.
        switch (this.kind) {
            default: {
                composer = (Composer) object;
                ((Integer) object2).getClass();
                // flags | 1 turns on bit 0 and leaves the other bits alone, so flags 4 becomes 5
                // before conversion.
                n = ComposeRuntime.updateChangedFlags(this.flags | 1);
                ButtonColors buttonColors = this.buttonColors;
                Function2 content = this.content;
                Function0 onClick = this.onClick;
                Modifier modifier = this.modifier;
                boolean enabled = this.enabled;
                ButtonLayouts.plainButton(n, buttonColors, composer, modifier, onClick, content, this.shape, enabled);
                return Unit.INSTANCE;
            }
            case 0:
        }
        composer = (Composer) object;
        ((Integer) object2).getClass();
        n = ComposeRuntime.updateChangedFlags(this.flags | 1);
        ButtonColors buttonColors = this.buttonColors;
        Function2 content = this.content;
        Modifier modifier = this.modifier;
        Function0 onClick = this.onClick;
        boolean enabled = this.enabled;
        ButtonLayouts.filledButton(n, buttonColors, composer, modifier, onClick, content, this.shape, enabled);
        return Unit.INSTANCE;
    }

    /**
     * Same parameters as the other constructor but with modifier and onClick swapped. Parameter
     * order alone decides the kind, so swapping the arguments at a call site picks the other
     * layout.
     */
    public ActionButtonLambda(Modifier modifier, Function0 onClick, boolean enabled, Shape shape, ButtonColors buttonColors, Function2 content, int flags) {
        this.kind = 0;
        this.modifier = modifier;
        this.onClick = onClick;
        this.enabled = enabled;
        this.shape = shape;
        this.buttonColors = buttonColors;
        this.content = content;
        this.flags = flags;
    }
}

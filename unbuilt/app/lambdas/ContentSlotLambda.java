/*
 * Text slot that draws a stored label, with the drawing chosen by variant. Variant 0 first
 * attaches a semantics modifier built from a remembered SelectorLambda. Variant 1 and every other
 * value draw the label with no modifier. Each branch first asks shouldExecute whether to run, and
 * skips the group otherwise.
 */
package app.lambdas;

import handlers.SelectorLambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import modifier.EmptyModifier;
import modifier.Modifier;
import runtime.Composer;
import runtime.ComposerDefaults;
import runtime.ComposerImpl;
import semantics.SemanticsModifiers;

public final class ContentSlotLambda implements Function2 {
    public final String label;
    public final int variant;

    public ContentSlotLambda(String label, int variant) {
        this.variant = variant;
        this.label = label;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // case 0 is empty and sits last, so only variant 0 leaves the switch and reaches the code
        // after it. Variant 1 and all other values return inside the switch.
        switch (this.variant) {
            default: {
                Composer composer = (Composer) object;
                int n = ((Number) object2).intValue();
                // Worked values: n = 2 gives false, while n = 0, 1 or 3 gives true.
                boolean shouldRender = (n & 3) != 2;
                int skipBit = n & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.shouldExecute(skipBit, shouldRender)) {
                    Texts.text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composerImpl, 0, 0, 262142);
                    return Unit.INSTANCE;
                }
                composerImpl.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            case 1: {
                Composer composer = (Composer) object;
                int n = ((Number) object2).intValue();
                boolean shouldRender = (n & 3) != 2;
                int skipBit = n & 1;
                ComposerImpl composerImpl = (ComposerImpl) composer;
                if (composerImpl.shouldExecute(skipBit, shouldRender)) {
                    Texts.text(this.label, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composerImpl, 0, 0, 262142);
                    return Unit.INSTANCE;
                }
                composerImpl.skipToGroupEnd();
                return Unit.INSTANCE;
            }
            case 0:
        }
        Composer composer = (Composer) object;
        int n = ((Number) object2).intValue();
        boolean shouldRender = (n & 3) != 2;
        int skipBit = n & 1;
        ComposerImpl composerImpl = (ComposerImpl) composer;
        if (composerImpl.shouldExecute(skipBit, shouldRender)) {
            EmptyModifier base = EmptyModifier.INSTANCE;
            // The selector block is created once and cached in the remembered slot, so the
            // semantics modifier gets the same function instance on every recomposition.
            Object block = composerImpl.rememberedValue();
            if (block == ComposerDefaults.EMPTY) {
                block = new SelectorLambda(29);
                composerImpl.updateRememberedValue(block);
            }
            Modifier labelModifier = SemanticsModifiers.semantics(base, (Function1) block);
            // Passes 262140 where the other branches pass 262142; the two differ only in bit 1.
            // This is also the only branch that passes a non-null modifier.
            Texts.text(this.label, labelModifier, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composerImpl, 0, 0, 262140);
        } else {
            composerImpl.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}

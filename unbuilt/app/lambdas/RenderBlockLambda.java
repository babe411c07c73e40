/*
 * Restart closure that redraws a vector icon through Icons.vectorIcon with the stored image, text,
 * modifier and colour. The constructor's changed argument is not kept: invoke always passes
 * updateChangedFlags(1). The stored flags value goes through unconverted as the last argument.
 */
package app.lambdas;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import modifier.Modifier;
import runtime.ComposeRuntime;
import runtime.Composer;
import vector.VectorImage;

public final class RenderBlockLambda implements Function2 {
    public final VectorImage provider;
    public final String text;
    public final Modifier modifier;
    public final long color;
    public final int flags;

    public RenderBlockLambda(VectorImage provider, String text, Modifier modifier, long color, int changed, int flags) {
        this.provider = provider;
        this.text = text;
        this.modifier = modifier;
        this.color = color;
        this.flags = flags;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer = (Composer) object;
        ((Integer) object2).getClass();
        int n = ComposeRuntime.updateChangedFlags(1);
        VectorImage provider = this.provider;
        long l = this.color;
        int n2 = this.flags;
        Icons.vectorIcon(provider, this.text, this.modifier, l, composer, n, n2);
        return Unit.INSTANCE;
    }
}

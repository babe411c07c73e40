/*
 * Restart closure that either draws a painter icon or hands block data to
 * ConversationRatingBlockKt.a, depending on which constructor built it. The shared data field
 * holds a Painter when kind is 0 and a BlockRenderData when kind is 1, and invoke casts it to
 * match.
 */
package app.lambdas;

import io.intercom.android.sdk.survey.block.BlockRenderData;
import io.intercom.android.sdk.survey.block.ConversationRatingBlockKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import modifier.Modifier;
import painter.Painter;
import runtime.ComposeRuntime;
import runtime.Composer;

public final class BlockRenderLambda implements Function2 {
    public final int kind;
    public final Object data;
    public final String title;
    public final Modifier modifier;
    public final long timestamp;
    public final int changed;
    public final int changed2;

    public BlockRenderLambda(Painter painter, String title, Modifier modifier, long timestamp, int changed, int changed2) {
        this.kind = 0;
        this.data = painter;
        this.title = title;
        this.modifier = modifier;
        this.timestamp = timestamp;
        this.changed = changed;
        this.changed2 = changed2;
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        Composer composer;
        // Kind 0 falls through the empty case 0 to the icon path below. Kind 1 takes default and
        // returns whatever the other call returns; the second argument goes to that call as an
        // Integer instead of being turned into flags.
        switch (this.kind) {
            default: {
                composer = (Composer) object;
                return ConversationRatingBlockKt.a(this.modifier, (BlockRenderData) this.data, this.timestamp, this.title, this.changed, this.changed2, composer, (Integer) object2);
            }
            case 0:
        }
        composer = (Composer) object;
        ((Integer) object2).getClass();
        // Only the first change word gets bit 0 forced and is converted; changed2 goes to
        // painterIcon exactly as stored.
        int n = ComposeRuntime.updateChangedFlags(this.changed | 1);
        long l = this.timestamp;
        int n2 = this.changed2;
        Icons.painterIcon((Painter) this.data, this.title, this.modifier, l, composer, n, n2);
        return Unit.INSTANCE;
    }

    public BlockRenderLambda(Modifier modifier, BlockRenderData blockRenderData, long timestamp, String title, int changed, int changed2) {
        this.kind = 1;
        this.modifier = modifier;
        this.data = blockRenderData;
        this.timestamp = timestamp;
        this.title = title;
        this.changed = changed;
        this.changed2 = changed2;
    }
}

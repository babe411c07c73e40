/*
 * Draw node that only invokes onDrawCallback; it never calls drawContent itself, so the callback
 * alone decides whether the content gets drawn.
 */
package app.graphics;

import kotlin.jvm.functions.Function1;

import modifier.ModifierNode;

import node.ContentScope;
import node.DrawNode;

public final class CallbackDrawModifier extends ModifierNode implements DrawNode {
    public Function1 onDrawCallback;

    @Override
    public void draw(ContentScope scope) {
        onDrawCallback.invoke(scope);
    }
}

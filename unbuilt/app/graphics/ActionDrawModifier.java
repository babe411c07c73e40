/*
 * Draw node that runs onDraw with the scope first and only then calls drawContent, so the
 * callback's output sits beneath the content.
 */
package app.graphics;

import kotlin.jvm.functions.Function1;

import modifier.ModifierNode;

import node.ContentScope;
import node.DrawNode;

public final class ActionDrawModifier extends ModifierNode implements DrawNode {
    public Function1 onDraw;

    @Override
    public void draw(ContentScope scope) {
        onDraw.invoke(scope);
        scope.drawContent();
    }
}

/*
 * Creates draw layers through a parent provider and records each one, so releaseAll can hand all
 * of them back to the parent in one call.
 */
package app.graphics;

import app.media.GraphicsProvider;

import checks.StateChecks;

import collection.EmptyArrays;
import collection.ObjectArrayList;

import layer.DrawLayer;

public final class GraphicsContextHolder implements GraphicsProvider {
    public GraphicsProvider parentContext;
    public ObjectArrayList graphicsContext;

    @Override
    public void releaseLayer(DrawLayer graphicsContext) {
        // Forwards only when a parent is set; with no parent the call does nothing.
        GraphicsProvider parent = parentContext;
        if (parent != null) {
            parent.releaseLayer(graphicsContext);
        }
    }

    @Override
    public DrawLayer createLayer() {
        DrawLayer graphicsContext;
        GraphicsProvider parent = parentContext;
        // With no parent, StateChecks.throwIllegalState is called before parent.createLayer can be
        // reached.
        if (parent == null) {
            StateChecks.throwIllegalState("GraphicsContext not provided");
        }
        graphicsContext = parent.createLayer();

        ObjectArrayList collection = this.graphicsContext;
        // The list is created on the first layer, with capacity 1.
        if (collection == null) {
            Object[] elementData = EmptyArrays.EMPTY;
            collection = new ObjectArrayList(1);
            collection.add(graphicsContext);
            this.graphicsContext = collection;
        } else {
            collection.add(graphicsContext);
        }

        return graphicsContext;
    }

    public void releaseAll() {
        ObjectArrayList collection = this.graphicsContext;
        if (collection == null) {
            return;
        }
        Object[] elementData = collection.content;
        // The loop takes the size once and reads the backing array directly. Each layer goes
        // through releaseLayer, so if the parent has been cleared the layers are dropped
        // unreleased, and the list is emptied either way.
        int size = collection.size;
        for (int i = 0; i < size; ++i) {
            releaseLayer((DrawLayer) elementData[i]);
        }
        collection.clear();
    }
}

/*
 * A singleton state with no painter. Any EmptyImageState equals any other, with a fixed hash and
 * the text "Empty", so even separate instances compare equal.
 */
package app.intercom.ui;

public final class EmptyImageState extends ImageState {
    public static final EmptyImageState INSTANCE = new EmptyImageState();

    @Override
    public final r1.c_2 getPainter() {
        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        else if (!(other instanceof EmptyImageState)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        return -1515560141;
    }

    @Override
    public final String toString() {
        return "Empty";
    }
}

package app.intercom.ui;

/**
 * Base for the states AsyncImagePainter moves between. updateState reads the painter of both the
 * previous and the new state.
 */
public abstract class ImageState {
    // May be null.
    public abstract r1.c_2 getPainter();
}

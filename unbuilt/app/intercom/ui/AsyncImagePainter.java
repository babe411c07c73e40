/*
 * Draws an image that is loaded asynchronously by holding the current ImageState and drawing
 * whichever painter that state exposes, with alpha and color filter kept in observable state. e()
 * creates a coroutine scope and either resolves a placeholder at once or launches
 * LoadRequestLambda; b() and d() cancel that scope. Every new state goes through updateState,
 * which applies stateTransform, may wrap the old and new painters in a CrossfadePainter, and
 * forwards e()/d() to the painters it swaps while a scope exists. i() records the draw size into
 * sizeState on each draw.
 */
package app.intercom.ui;

import U0.E0_2;
import U0.g0_2;
import U0.k0_2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Trace;

import b9.H_2;
import b9.r0_2;

import e9.h0_2;
import e9.u0_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AsyncImagePainter extends r1.c_2 implements E0_2 {
    public static final A0.c_2 DefaultStateTransform = new A0.c_2(3);
    /**
     * Null until e() runs and again after b() or d(). e() only starts loading when it is null, and
     * updateState only forwards lifecycle calls to painters when it is non-null.
     */
    public g9.c_2 scope;
    public final u0_2 sizeState = h0_2.c(new m1.e_2(0L));
    public final k0_2 painterState = U0.b_2.u(null);
    public final g0_2 alphaState = new g0_2(1.0f);
    public final k0_2 colorFilterState = U0.b_2.u(null);
    /**
     * Last painter chosen by updateState, which may be a CrossfadePainter around the state's
     * painter. b(), d() and e() forward to it when it implements E0_2.
     */
    public r1.c_2 painter;
    public boolean isInstant;
    public ImageState state = EmptyImageState.INSTANCE;
    public Function1 stateTransform = DefaultStateTransform;
    public Function1 onStateChanged;
    public C1.k contentScale;
    public int filterQuality;
    public final k0_2 stateHolder;
    public final k0_2 requestState;
    public final k0_2 environmentState;

    public AsyncImagePainter(K5.j_2 request, z5.d_2 imageLoader) {
        this.contentScale = C1.j_2.b;
        this.filterQuality = 1;
        ImageState emptyState = EmptyImageState.INSTANCE;
        this.stateHolder = U0.b_2.u(emptyState);
        // The request and loader are kept in state holders, and e() reads them through getValue at
        // the moment it runs.
        this.requestState = U0.b_2.u(request);
        this.environmentState = U0.b_2.u(imageLoader);
    }

    @Override
    public final void a(float alpha) {
        this.alphaState.h(alpha);
    }

    @Override
    public final void b() {
        // Cancels and clears the scope, so a later e() builds a fresh scope and restarts loading.
        // The current painter then receives the same call.
        g9.c_2 currentScope = this.scope;
        if (currentScope != null) {
            b9.y_2.h(currentScope, null);
        }
        this.scope = null;

        Object painterHandler = this.painter;
        if (!(painterHandler instanceof E0_2)) {
            painterHandler = null;
        }
        if (painterHandler != null) {
            ((E0_2) painterHandler).b();
        }
    }

    @Override
    public final void c(n1.q_2 colorFilter) {
        this.colorFilterState.setValue(colorFilter);
    }

    @Override
    public final void d() {
        // Same teardown as b(), except that d() is what gets forwarded to the painter.
        g9.c_2 currentScope = this.scope;
        if (currentScope != null) {
            b9.y_2.h(currentScope, null);
        }
        this.scope = null;

        Object painterHandler = this.painter;
        if (!(painterHandler instanceof E0_2)) {
            painterHandler = null;
        }
        if (painterHandler != null) {
            ((E0_2) painterHandler).d();
        }
    }

    @Override
    public final void e() {
        Trace.beginSection("AsyncImagePainter.onRemembered");
        try {
            // Because of this guard, a repeated e() with no b() or d() in between does nothing.
            if (this.scope == null) {
                // Create a new scope to observe state and execute requests.
                r0_2 job = b9.y_2.e();
                i9.e_2 defaultDispatcher = H_2.a;
                // The field is set before any painter is notified or any request is launched, so
                // updateState called from here already sees a live scope.
                g9.c_2 imageScope = this.scope = b9.y_2.b(kotlin.coroutines.e_2.c(job, g9.m_2.a.D));

                // Remember and forward any last result painter if it is remembered.
                Object painterHandler = this.painter;
                if (!(painterHandler instanceof E0_2)) {
                    painterHandler = null;
                }
                if (painterHandler != null) {
                    ((E0_2) painterHandler).e();
                }

                if (this.isInstant) {
                    // Show the placeholder right away instead of launching the request.
                    K5.h_2 builder = K5.j_2.a((K5.j_2) this.requestState.getValue());
                    // A copy of the request is built with b taken from the image loader and A
                    // cleared, and only its placeholder is then used.
                    builder.b = ((z5.m_2) this.environmentState.getValue()).b;
                    builder.A = null;
                    K5.j_2 request = builder.a();

                    Drawable placeholderDrawable = request.G.j;
                    Drawable output = P5.f_2.b(request, request.C, request.B, placeholderDrawable);

                    // If no drawable resolves, the loading state carries a null painter and
                    // nothing is drawn until a later state supplies one.
                    r1.c_2 outputPainter = null;
                    if (output != null) {
                        outputPainter = this.toPainter(output);
                    }

                    this.updateState(new LoadingImageState(outputPainter));
                } else {
                    // Launch the request in the painter's scope.
                    b9.y_2.v(imageScope, null, null, new LoadRequestLambda(this, null), 3);
                }
            }

            Unit unit = Unit.INSTANCE;
        } finally {
            Trace.endSection();
        }

    }

    @Override
    public final long h() {
        r1.c_2 outputPainter = (r1.c_2) this.painterState.getValue();

        // Otherwise both packed dimensions are NaN, i.e. no intrinsic size.
        return outputPainter != null ? outputPainter.h() : 9205357640488583168L;
    }

    @Override
    public final void i(p1.f_2 drawScope) {
        m1.e_2 newSize = new m1.e_2(drawScope.c());
        u0_2 sizeFlow = this.sizeState;
        // The draw size is pushed into sizeState before any drawing, on every call.
        sizeFlow.l(null, newSize);
        r1.c_2 outputPainter = (r1.c_2) this.painterState.getValue();

        if (outputPainter != null) {
            outputPainter.g(drawScope, drawScope.c(), this.alphaState.g(), (n1.q_2) this.colorFilterState.getValue());
        }

    }

    public final r1.c_2 toPainter(Drawable drawable) {

        // Bitmaps are wrapped with filterQuality applied. Other drawables are mutated first, so
        // changes made while drawing stay on this copy and do not touch drawables that share its
        // state.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return A7.u0_2.a(new n1.e_2(bitmap), this.filterQuality);
        } else {
            return new i6.b_2(drawable.mutate());
        }
    }

    public final void updateState(ImageState newState) {
        ImageState previousState = this.state;
        // The transformed state, not newState, is the one stored, drawn and reported to
        // onStateChanged.
        ImageState state = (ImageState) this.stateTransform.invoke(newState);
        this.state = state;
        this.stateHolder.setValue(state);

        boolean isSuccess = state instanceof SuccessImageState;

        // Only success and error states carry a result. For every other state result stays null
        // and no transition is looked up.
        K5.k result;
        if (isSuccess) {
            result = ((SuccessImageState) state).result;
        } else if (state instanceof ErrorImageState) {
            result = ((ErrorImageState) state).result;
        } else {
            result = null;
        }

        r1.c_2 crossfadePainter = null;
        if (isSuccess || state instanceof ErrorImageState) {
            // Only an O5.b_2 transition produces a crossfade; any other kind leaves the state's
            // own painter in place.
            O5.f_2 transition = result.b().j.a(AsyncImageComposables.transitionTarget, result);
            if (transition instanceof O5.b_2) {
                r1.c_2 previousPainter;
                // A crossfade starts from a painter only when the previous state was loading.
                // Coming from Empty, success or error, it starts from null.
                if (previousState instanceof LoadingImageState) {
                    previousPainter = previousState.getPainter();
                } else {
                    previousPainter = null;
                }

                r1.c_2 newPainter = state.getPainter();
                C1.k contentScale = this.contentScale;
                O5.b_2 crossfade = (O5.b_2) transition;
                // The last flag is false only when result is a K5.r_2 with g set, and true for
                // every other result.
                boolean isCrossfade = !(result instanceof K5.r_2) || !((K5.r_2) result).g;

                crossfadePainter = new CrossfadePainter(previousPainter, newPainter, contentScale, crossfade.c, isCrossfade);
            }
        }

        r1.c_2 currentPainter;
        if (crossfadePainter != null) {
            currentPainter = crossfadePainter;
        } else {
            currentPainter = state.getPainter();
        }

        this.painter = currentPainter;
        this.painterState.setValue(currentPainter);

        // These calls compare the states' own painters, not the crossfade wrapper, so a painter
        // that did not change is neither released nor remembered again. The outgoing painter gets
        // d() before the incoming one gets e().
        if (this.scope != null) {

            if (previousState.getPainter() != state.getPainter()) {
                Object painterHandler = previousState.getPainter();
                if (!(painterHandler instanceof E0_2)) {
                    painterHandler = null;
                }
                if (painterHandler != null) {
                    ((E0_2) painterHandler).d();
                }

                r1.c_2 statePainterHandler = state.getPainter();
                if (!(statePainterHandler instanceof E0_2)) {
                    statePainterHandler = null;
                }
                if (statePainterHandler != null) {
                    ((E0_2) statePainterHandler).e();
                }
            }
        }

        Function1 onStateChanged = this.onStateChanged;
        if (onStateChanged != null) {
            onStateChanged.invoke(state);
            return;
        }
    }

}

/*
 * Two-argument callback that re-enters one of two IntercomRootNavHostKt functions. It passes along
 * the captured Intent, l_2 and request code, plus its own two arguments cast to n_2 and int.
 */
package io.intercom.android.sdk.m5.navigation;

import android.content.Intent;

import U0.n_2;

import c.l_2;

import kotlin.jvm.functions.Function2;

public final class IntercomRootNavHostFunction implements Function2 {
    public final Intent intent;
    public final l_2 callbacks;
    public final int variant;
    /**
     * Passed through unchanged to whichever function the variant picks; this class never reads it
     * otherwise.
     */
    public final int requestCode;

    public IntercomRootNavHostFunction(Intent intent, l_2 navigationCallbacks, int requestCode, int variant) {
        this.variant = variant;
        this.intent = intent;
        this.callbacks = navigationCallbacks;
        this.requestCode = requestCode;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                Intent intent = this.intent;
                l_2 navigationCallbacks = this.callbacks;
                // obj2 must be a non-null Integer, because unboxing null throws
                // NullPointerException. Variant 0 goes here, and any other value goes to
                // recomposeRootContent with identical arguments.
                return IntercomRootNavHostKt.recomposeNavHost(intent, navigationCallbacks, this.requestCode, (n_2) obj, ((Integer) obj2).intValue());
            default:
                Intent intent2 = this.intent;
                l_2 navigationCallbacks2 = this.callbacks;
                return IntercomRootNavHostKt.recomposeRootContent(intent2, navigationCallbacks2, this.requestCode, (n_2) obj, ((Integer) obj2).intValue());
        }
    }
}

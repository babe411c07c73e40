/*
 * Builds content for a nav back-stack entry. It captures a B_2, an l_2, a v_2 and
 * IntercomRootActivityArgs, and forwards them with each entry to buildNavGraph. There is no
 * variant, so every call takes the same path.
 */
package io.intercom.android.sdk.m5.navigation;

import b9.v_2;

import kotlin.jvm.functions.Function1;

import u4.B_2;
import u4.y_2;
import c.l_2;

public final class IntercomRootNavHostCallback implements Function1 {
    public final IntercomRootActivityArgs args;
    public final l_2 callbacks;
    public final v_2 navHost;
    public final B_2 navigator;

    public IntercomRootNavHostCallback(B_2 navHostController, IntercomRootActivityArgs intercomRootActivityArgs, l_2 navigationCallbacks, v_2 createTicketViewModelHolder) {
        this.navigator = navHostController;
        this.callbacks = navigationCallbacks;
        this.navHost = createTicketViewModelHolder;
        this.args = intercomRootActivityArgs;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The argument must be a y_2; otherwise the cast throws before buildNavGraph runs.
        y_2 navBackStackEntry = (y_2) obj;
        B_2 navHostController = this.navigator;
        return IntercomRootNavHostKt$IntercomRootNavHost$2.buildNavGraph(navHostController, this.callbacks, this.navHost, this.args, navBackStackEntry);
    }
}

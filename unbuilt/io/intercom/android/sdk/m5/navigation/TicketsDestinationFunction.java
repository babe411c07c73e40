/*
 * Sends an m_2 argument to the third tickets transition helper for variant 0, or to the fourth for
 * any other variant, and returns its result.
 */
package io.intercom.android.sdk.m5.navigation;

import kotlin.jvm.functions.Function1;

import l0.m_2;

public final class TicketsDestinationFunction implements Function1 {
    public final int variant;

    public TicketsDestinationFunction(int variant) {
        this.variant = variant;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return TicketsDestinationKt.thirdTransition((m_2) obj);
            default:
                return TicketsDestinationKt.fourthTransition((m_2) obj);
        }
    }
}

/*
 * Holds a v_2 and a c0_2. On invoke it calls showSheet with both for variant 0, or hideSheet for
 * any other variant.
 */
package io.intercom.android.sdk.m5.navigation;

import U0.c0_2;

import b9.v_2;

import kotlin.jvm.functions.Function0;

public final class CreateTicketThunk implements Function0 {
    public final int variant;
    public final c0_2 navigator;
    public final v_2 viewModelHolder;

    /**
     * Arguments arrive as v_2 then c0_2, and both helpers receive them in that same order.
     */
    public CreateTicketThunk(v_2 createTicketViewModelHolder, c0_2 navigationState, int variant) {
        this.variant = variant;
        this.viewModelHolder = createTicketViewModelHolder;
        this.navigator = navigationState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                c0_2 navigationState = this.navigator;
                return CreateTicketDestinationKt$createTicketDestination$4.showSheet(this.viewModelHolder, navigationState);
            default:
                return CreateTicketDestinationKt$createTicketDestination$4$2$2.hideSheet(this.viewModelHolder, this.navigator);
        }
    }
}

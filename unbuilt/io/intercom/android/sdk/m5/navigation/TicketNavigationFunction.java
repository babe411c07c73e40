/*
 * Sends one argument to one of two ticket-related helpers. The two captured objects are stored
 * untyped and cast only when invoke runs.
 */
package io.intercom.android.sdk.m5.navigation;

import U0.H_2;

import androidx.lifecycle.z_2;

import B4.c_2;

import io.intercom.android.sdk.blocks.lib.models.TicketType;
import io.intercom.android.sdk.m5.conversation.ConversationViewModel;

import kotlin.jvm.functions.Function1;

import u4.B_2;

public final class TicketNavigationFunction implements Function1 {
    public final int variant;
    /**
     * Typed as Object because the variants need different types: a B_2 for variant 0 and a z_2
     * otherwise. A mismatch shows up only as a ClassCastException inside invoke.
     */
    public final Object navigator;
    public final Object source;

    public TicketNavigationFunction(int variant, Object navigator, Object source) {
        this.variant = variant;
        this.navigator = navigator;
        this.source = source;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return ConversationDestinationKt$conversationDestination$11.openCreateTicket((B_2) this.navigator, (ConversationViewModel) this.source, (TicketType) obj);
            // Any variant other than 0 treats the captured pair as z_2 and c_2 and the argument as
            // H_2.
            default:
                return TicketsDestinationKt$ticketsDestination$7.onTicketsUpdate((z_2) this.navigator, (c_2) this.source, (H_2) obj);
        }
    }
}

/*
 * Navigation callback for the messages and tickets lists. It carries a boolean and a B_2 and sends
 * an inbox effect or a ticket id to the matching helper.
 */
package io.intercom.android.sdk.m5.navigation;

import io.intercom.android.sdk.m5.inbox.states.InboxUiEffects;

import kotlin.jvm.functions.Function1;

import u4.B_2;

public final class MessagesAndTicketsNavigationFunction implements Function1 {
    /**
     * Passed as the first argument to both helpers, unchanged.
     */
    public final boolean flag;
    public final B_2 navigator;
    public final int variant;

    public MessagesAndTicketsNavigationFunction(boolean flag, B_2 navHostController, int variant) {
        this.variant = variant;
        this.flag = flag;
        this.navigator = navHostController;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return MessagesDestinationKt$messagesDestination$7.navigateToConversation(this.flag, this.navigator, (InboxUiEffects.NavigateToConversation) obj);
            default:
                // Any variant other than 0 treats the argument as a String ticket id.
                return TicketsDestinationKt$ticketsDestination$7.openTicketDetail(this.flag, this.navigator, (String) obj);
        }
    }
}

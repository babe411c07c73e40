/*
 * Delays a navigate-up-or-finish call until invoke runs. The constructor captures a B_2 and an
 * l_2, and invoke passes both, in that order, to the conversation, help-center, messages or
 * tickets version of navigateUpOrFinish, as chosen by variant.
 */
package io.intercom.android.sdk.m5.navigation;

import kotlin.jvm.functions.Function0;

import c.l_2;
import u4.B_2;

public final class DestinationDeferredFunction implements Function0 {
    public final l_2 callbacks;
    public final int variant;
    public final B_2 navigator;

    public DestinationDeferredFunction(B_2 navHostController, l_2 navigationCallbacks, int variant) {
        this.variant = variant;
        this.navigator = navHostController;
        this.callbacks = navigationCallbacks;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Variants 0, 1 and 2 choose conversation, help center and messages; 3 or any other value
        // goes to the tickets version.
        switch (this.variant) {
            case 0:
                return ConversationDestinationKt$conversationDestination$11.navigateUpOrFinish(this.navigator, this.callbacks);
            case 1:
                return HelpCenterDestinationKt$helpCenterDestination$7.navigateUpOrFinish(this.navigator, this.callbacks);
            case 2:
                return MessagesDestinationKt$messagesDestination$7.navigateUpOrFinish(this.navigator, this.callbacks);
            default:
                return TicketsDestinationKt$ticketsDestination$7.navigateUpOrFinish(this.navigator, this.callbacks);
        }
    }
}

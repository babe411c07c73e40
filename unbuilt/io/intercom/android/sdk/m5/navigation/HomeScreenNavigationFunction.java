/*
 * Binds home-screen callbacks to one stored B_2. The variant decides how the argument is cast and
 * which home-screen helper receives the B_2 together with it.
 */
package io.intercom.android.sdk.m5.navigation;

import io.intercom.android.sdk.blocks.lib.models.TicketType;
import io.intercom.android.sdk.models.Conversation;

import kotlin.jvm.functions.Function1;

import u4.B_2;

public final class HomeScreenNavigationFunction implements Function1 {
    public final int variant;
    public final B_2 navigator;

    public HomeScreenNavigationFunction(B_2 navHostController, int variant) {
        this.variant = variant;
        this.navigator = navHostController;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Variants 0 and 3 both take a String but reach different helpers. Variant 1 needs a
        // Conversation and 2 a TicketType. Any value above 3 or below 0 behaves like 3.
        switch (this.variant) {
            case 0:
                return HomeScreenDestinationKt$homeScreen$1.openWithFirstId(this.navigator, (String) obj);
            case 1:
                return HomeScreenDestinationKt$homeScreen$1.openConversation(this.navigator, (Conversation) obj);
            case 2:
                return HomeScreenDestinationKt$homeScreen$1.openCreateTicket(this.navigator, (TicketType) obj);
            default:
                return HomeScreenDestinationKt$homeScreen$1.openWithSecondId(this.navigator, (String) obj);
        }
    }
}

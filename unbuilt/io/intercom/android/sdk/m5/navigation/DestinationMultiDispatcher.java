/*
 * Bundles many one-argument callbacks into a single Function1 class. Each instance keeps a fixed
 * variant number. On invoke, it casts its argument to the type that variant expects and passes it
 * to one static helper in the conversation, home, messages, create-ticket or help-center
 * destination code. The helper's result is returned unchanged. Instances share no state, so the
 * variant chosen at construction alone decides what a call does.
 */
package io.intercom.android.sdk.m5.navigation;

import kotlin.jvm.functions.Function1;

import l0.m_2;
import u4.F_2;
import u4.S_2;
import u4.i_2;

public final class DestinationMultiDispatcher implements Function1 {
    /**
     * Selects the branch in invoke. Because it is final, one instance always forwards to the same
     * helper. Values 0 to 28 each have their own case; every other value, including 29 or a
     * negative number, falls to the default branch.
     */
    public final int variant;

    public DestinationMultiDispatcher(int variant) {
        this.variant = variant;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Each case's cast must match what the caller passes. For example, variant 1 expects an
        // S_2, and giving it an F_2 throws ClassCastException before any helper runs.
        switch (this.variant) {
            case 0:
                return ConversationDestinationKt$conversationDestination$11.navOptions((F_2) obj);
            case 1:
                return ConversationDestinationKt$conversationDestination$11.popUpToOptions((S_2) obj);
            case 2:
                return HomeScreenDestinationKt$homeScreen$1.firstPopUpToOptions((S_2) obj);
            case 3:
                return HomeScreenDestinationKt$homeScreen$1.firstNavOptions((F_2) obj);
            case 4:
                return HomeScreenDestinationKt$homeScreen$1.secondNavOptions((F_2) obj);
            case 5:
                return HomeScreenDestinationKt$homeScreen$1.secondPopUpToOptions((S_2) obj);
            case 6:
                return HomeScreenDestinationKt$homeScreen$1.thirdPopUpToOptions((S_2) obj);
            case 7:
                return HomeScreenDestinationKt$homeScreen$1.thirdNavOptions((F_2) obj);
            case 8:
                return MessagesDestinationKt$messagesDestination$7.firstPopUpToOptions((S_2) obj);
            case 9:
                return MessagesDestinationKt$messagesDestination$7.secondPopUpToOptions((S_2) obj);
            case 10:
                return MessagesDestinationKt$messagesDestination$7.firstNavOptions((F_2) obj);
            case 11:
                return MessagesDestinationKt$messagesDestination$7.secondNavOptions((F_2) obj);
            case 12:
                return ConversationDestinationKt.firstTransition((m_2) obj);
            case 13:
                return ConversationDestinationKt.secondTransition((m_2) obj);
            case 14:
                return ConversationDestinationKt.firstArgument((i_2) obj);
            case 15:
                return ConversationDestinationKt.secondArgument((i_2) obj);
            case 16:
                return ConversationDestinationKt.thirdArgument((i_2) obj);
            case 17:
                return ConversationDestinationKt.fourthArgument((i_2) obj);
            case 18:
                return ConversationDestinationKt.fifthArgument((i_2) obj);
            case 19:
                return ConversationDestinationKt.sixthArgument((i_2) obj);
            case 20:
                return ConversationDestinationKt.thirdTransition((m_2) obj);
            case 21:
                return ConversationDestinationKt.fourthTransition((m_2) obj);
            case 22:
                return CreateTicketDestinationKt.firstArgument((i_2) obj);
            case 23:
                return CreateTicketDestinationKt.secondArgument((i_2) obj);
            case 24:
                return CreateTicketDestinationKt.thirdArgument((i_2) obj);
            case 25:
                return HelpCenterDestinationKt.firstArgument((i_2) obj);
            case 26:
                return HelpCenterDestinationKt.secondArgument((i_2) obj);
            case 27:
                return HelpCenterDestinationKt.firstTransition((m_2) obj);
            case 28:
                return HelpCenterDestinationKt.secondTransition((m_2) obj);
            // Variant 29 lands here, and so does any out-of-range value, which is also cast to m_2
            // and sent to thirdTransition.
            default:
                return HelpCenterDestinationKt.thirdTransition((m_2) obj);
        }
    }
}

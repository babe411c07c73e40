/*
 * Works like the other multi-variant dispatchers, this time over help-center, shared transition,
 * messages, ticket-detail and tickets helpers. Each instance fixes a variant. On invoke it casts
 * the single argument to m_2, i_2, F_2 or S_2, as that case requires, calls the matching static
 * helper and returns its result. No state is shared between instances or calls.
 */
package io.intercom.android.sdk.m5.navigation;

import kotlin.jvm.functions.Function1;

import l0.m_2;
import u4.F_2;
import u4.S_2;
import u4.i_2;

public final class DestinationScreenDispatcher implements Function1 {
    /**
     * Final and set once, so one instance always runs the same case. Values 0 to 28 have explicit
     * cases; anything else reaches the default.
     */
    public final int variant;

    public DestinationScreenDispatcher(int variant) {
        this.variant = variant;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Callers must pass the exact type a case casts to. Variant 9, for instance, needs an F_2,
        // while its neighbours need m_2 or i_2, and a wrong type throws ClassCastException.
        switch (this.variant) {
            case 0:
                return HelpCenterDestinationKt.fourthTransition((m_2) obj);
            case 1:
                return IntercomTransitionsKt.firstTransition((m_2) obj);
            case 2:
                return IntercomTransitionsKt.secondTransition((m_2) obj);
            case 3:
                return MessagesDestinationKt.firstArgument((i_2) obj);
            case 4:
                return MessagesDestinationKt.secondArgument((i_2) obj);
            case 5:
                return MessagesDestinationKt.firstTransition((m_2) obj);
            case 6:
                return MessagesDestinationKt.secondTransition((m_2) obj);
            case 7:
                return MessagesDestinationKt.thirdTransition((m_2) obj);
            case 8:
                return MessagesDestinationKt.fourthTransition((m_2) obj);
            case 9:
                return TicketDetailDestinationKt.navOptions((F_2) obj);
            case 10:
                return TicketDetailDestinationKt.firstTransition((m_2) obj);
            case 11:
                return TicketDetailDestinationKt.firstArgument((i_2) obj);
            case 12:
                return TicketDetailDestinationKt.secondArgument((i_2) obj);
            case 13:
                return TicketDetailDestinationKt.secondTransition((m_2) obj);
            case 14:
                return TicketDetailDestinationKt.thirdTransition((m_2) obj);
            case 15:
                return TicketDetailDestinationKt.fourthTransition((m_2) obj);
            case 16:
                return TicketDetailDestinationKt.fifthTransition((m_2) obj);
            case 17:
                return TicketDetailDestinationKt.thirdArgument((i_2) obj);
            case 18:
                return TicketDetailDestinationKt.fourthArgument((i_2) obj);
            case 19:
                return TicketDetailDestinationKt.fifthArgument((i_2) obj);
            case 20:
                // The only case in this class that takes an S_2.
                return TicketDetailDestinationKt.popUpToOptions((S_2) obj);
            case 21:
                return TicketDetailDestinationKt.sixthArgument((i_2) obj);
            case 22:
                return TicketDetailDestinationKt.seventhArgument((i_2) obj);
            case 23:
                return TicketDetailDestinationKt.sixthTransition((m_2) obj);
            case 24:
                return TicketDetailDestinationKt.seventhTransition((m_2) obj);
            case 25:
                return TicketDetailDestinationKt.eighthTransition((m_2) obj);
            case 26:
                return TicketsDestinationKt.firstArgument((i_2) obj);
            case 27:
                return TicketsDestinationKt.secondArgument((i_2) obj);
            case 28:
                return TicketsDestinationKt.firstTransition((m_2) obj);
            // Reached by variant 29 and by any value outside 0 to 28, all treated as an m_2 for
            // secondTransition.
            default:
                return TicketsDestinationKt.secondTransition((m_2) obj);
        }
    }
}

/*
 * Wraps a no-argument action bound to one stored B_2. On invoke, the variant picks the
 * conversation action, one of six home-screen actions or the messages action, and the stored B_2
 * is passed in. Whatever the helper returns comes back unchanged. The helper sees the B_2's state
 * at the moment of the call, not at construction.
 */
package io.intercom.android.sdk.m5.navigation;

import kotlin.jvm.functions.Function0;

import u4.B_2;

public final class DestinationThunk implements Function0 {
    public final int variant;
    public final B_2 navigator;

    public DestinationThunk(B_2 navHostController, int variant) {
        this.variant = variant;
        this.navigator = navHostController;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Variant 0 is the conversation action, and 1 to 6 map in order to the first through sixth
        // home action. Variant 7 and every other value fall through to navigateFromMessages.
        switch (this.variant) {
            case 0:
                return ConversationDestinationKt$conversationDestination$11.navigateFromConversation(this.navigator);
            case 1:
                return HomeScreenDestinationKt$homeScreen$1.onFirstHomeAction(this.navigator);
            case 2:
                return HomeScreenDestinationKt$homeScreen$1.onSecondHomeAction(this.navigator);
            case 3:
                return HomeScreenDestinationKt$homeScreen$1.onThirdHomeAction(this.navigator);
            case 4:
                return HomeScreenDestinationKt$homeScreen$1.onFourthHomeAction(this.navigator);
            case 5:
                return HomeScreenDestinationKt$homeScreen$1.onFifthHomeAction(this.navigator);
            case 6:
                return HomeScreenDestinationKt$homeScreen$1.onSixthHomeAction(this.navigator);
            default:
                return MessagesDestinationKt$messagesDestination$7.navigateFromMessages(this.navigator);
        }
    }
}

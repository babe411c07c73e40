/*
 * Captures a CreateTicketViewModel, an AnswerClickData, a v_2 and a c0_2. On invoke it passes all
 * four, in that order, to the first, second or third sheet-option helper picked by variant, and
 * returns that helper's result.
 */
package io.intercom.android.sdk.m5.navigation;

import U0.c0_2;

import b9.v_2;

import io.intercom.android.sdk.survey.ui.questiontype.AnswerClickData;
import io.intercom.android.sdk.tickets.create.model.CreateTicketViewModel;

import kotlin.jvm.functions.Function0;

public final class CreateTicketSubmitThunk implements Function0 {
    public final AnswerClickData answerData;
    public final v_2 navigationHolder;
    public final int variant;
    public final CreateTicketViewModel viewModel;
    public final c0_2 navigator;

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Variants 0 and 1 pick the first and second options; 2 and every other value pick the
        // third.
        switch (this.variant) {
            case 0:
                return CreateTicketDestinationKt$createTicketDestination$4$2$2.onFirstSheetOption(this.viewModel, this.answerData, this.navigationHolder, this.navigator);
            case 1:
                return CreateTicketDestinationKt$createTicketDestination$4$2$2.onSecondSheetOption(this.viewModel, this.answerData, this.navigationHolder, this.navigator);
            default:
                return CreateTicketDestinationKt$createTicketDestination$4$2$2.onThirdSheetOption(this.viewModel, this.answerData, this.navigationHolder, this.navigator);
        }
    }

    /**
     * The constructor takes the values in a different order than the helpers expect, with variant
     * last. All five are final, so repeated invokes pass the same AnswerClickData and view model
     * every time.
     */
    public CreateTicketSubmitThunk(CreateTicketViewModel createTicketViewModel, AnswerClickData answerClickData, v_2 createTicketViewModelHolder, c0_2 navigationState, int variant) {
        this.variant = variant;
        this.viewModel = createTicketViewModel;
        this.answerData = answerClickData;
        this.navigationHolder = createTicketViewModelHolder;
        this.navigator = navigationState;
    }
}

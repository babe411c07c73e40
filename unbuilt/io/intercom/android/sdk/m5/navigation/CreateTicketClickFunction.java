/*
 * Turns create-ticket input events into one Function1 bound to a CreateTicketViewModel. Variant 0
 * treats the argument as a String for onTextChange; any other variant treats it as AnswerClickData
 * for onAnswerClick.
 */
package io.intercom.android.sdk.m5.navigation;

import io.intercom.android.sdk.survey.ui.questiontype.AnswerClickData;
import io.intercom.android.sdk.tickets.create.model.CreateTicketViewModel;

import kotlin.jvm.functions.Function1;

public final class CreateTicketClickFunction implements Function1 {
    public final int variant;
    public final CreateTicketViewModel viewModel;

    public CreateTicketClickFunction(CreateTicketViewModel createTicketViewModel, int variant) {
        this.variant = variant;
        this.viewModel = createTicketViewModel;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                return CreateTicketDestinationKt$createTicketDestination$4.onTextChange(this.viewModel, (String) obj);
            default:
                // Here the argument comes before the view model, the reverse of the order
                // onTextChange uses.
                return CreateTicketDestinationKt$createTicketDestination$4.onAnswerClick((AnswerClickData) obj, this.viewModel);
        }
    }
}

/*
 * Holds six captured objects and two ints. When invoked with a composer and an int, it casts them
 * back and calls one of fourteen composable branches chosen by variant: async images, a top app
 * bar, a camera button, a ticket status row, a survey CTA, survey question types, ticket creation
 * and a preview screen. Three constructors take the variant as a parameter, and the rest fix it at
 * 3, 4, 5 or 6. Variants 0 to 2 rebuild flag words from the stored ints and return Unit. Variants
 * 3 and later pass the incoming int through as the last argument and return the callee's result.
 */
package app.intercom.ui;

import R0.P3_2;
import R0.T_2;
import R0.W_2;

import io.intercom.android.sdk.m5.conversation.states.TopAppBarUiState;
import io.intercom.android.sdk.m5.conversation.ui.components.ConversationTopAppBarKt;
import io.intercom.android.sdk.m5.conversation.ui.components.composer.CameraInputButtonKt;
import io.intercom.android.sdk.m5.conversation.ui.components.composer.CameraInputType;
import io.intercom.android.sdk.m5.conversation.ui.components.row.TicketStatusRowKt;
import io.intercom.android.sdk.survey.SurveyUiColors;
import io.intercom.android.sdk.survey.model.SurveyData;
import io.intercom.android.sdk.survey.ui.components.SurveyCtaButtonComponentKt;
import io.intercom.android.sdk.survey.ui.models.Answer;
import io.intercom.android.sdk.survey.ui.questiontype.choice.MultipleChoiceQuestionKt;
import io.intercom.android.sdk.survey.ui.questiontype.choice.SingleChoiceQuestionKt;
import io.intercom.android.sdk.survey.ui.questiontype.dropdown.DropDownQuestionKt;
import io.intercom.android.sdk.survey.ui.questiontype.files.UploadFileQuestionKt;
import io.intercom.android.sdk.survey.ui.questiontype.numericscale.NumericRatingQuestionKt;
import io.intercom.android.sdk.tickets.create.model.CreateTicketViewModel;
import io.intercom.android.sdk.tickets.create.ui.CreateTicketContentScreenKt;
import io.intercom.android.sdk.ui.preview.data.IntercomPreviewArgs;
import io.intercom.android.sdk.ui.preview.ui.PreviewRootScreenKt;
import io.intercom.android.sdk.ui.preview.viewmodel.PreviewViewModel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import n1.N_2;

public final class ContentLambda implements Function2 {
   public final int variant;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final Object fifth;
   public final Object sixth;
   /**
    * First flag word. For variants 0 to 2 it is the base of the rebuilt changed word; from variant
    * 3 on it is passed straight to the callee.
    */
   public final int firstInt;
   /**
    * Second flag word. Variants 0 and 1 send it through U0.b_2.B without setting a bit, variant 2
    * passes it as stored, and later variants pass it unchanged.
    */
   public final int secondInt;

   /**
    * Used for the image variants. Parameters fill first to sixth in order, and the caller supplies
    * the variant.
    */
   public ContentLambda(ImageSource model, String contentDescription, g1.r_2 modifier, Function1 transform, C1.k scale, Object extra, int $changed, int $default, int variant) {
      this.variant = variant;
      this.first = model;
      this.second = contentDescription;
      this.third = modifier;
      this.fourth = transform;
      this.fifth = scale;
      this.sixth = extra;
      this.firstInt = $changed;
      this.secondInt = $default;
   }

   /**
    * modifier goes to third and target to first, so slot order does not follow parameter order.
    * Every branch of invoke that takes a modifier reads it from third.
    */
   public ContentLambda(g1.r_2 modifier, Object target, Object value, Object handler, Object options, E8.g_2 content, int $changed, int $changed1, int variant) {
      this.variant = variant;
      this.third = modifier;
      this.first = target;
      this.second = value;
      this.fourth = handler;
      this.fifth = options;
      this.sixth = content;
      this.firstInt = $changed;
      this.secondInt = $changed1;
   }

   /**
    * onTitleClick is stored in fifth and onMenuClick in fourth. Case 3 reads fifth before fourth,
    * so the callee still gets them in parameter order.
    */
   public ContentLambda(TopAppBarUiState uiState, Function0 onBackClick, Function0 onCloseClick, Function0 onTitleClick, Function1 onMenuClick, Function1 onHeaderEvent, int $changed, int $changed1) {
      this.variant = 3;
      this.first = uiState;
      this.second = onBackClick;
      this.third = onCloseClick;
      this.fifth = onTitleClick;
      this.fourth = onMenuClick;
      this.sixth = onHeaderEvent;
      this.firstInt = $changed;
      this.secondInt = $changed1;
   }

   /**
    * takePhotoClicked goes to fourth and onPermissionsGranted to second. Case 4 reads third,
    * first, fourth, second, fifth and sixth, which puts the arguments back in parameter order.
    */
   public ContentLambda(g1.r_2 modifier, CameraInputType cameraInputType, Function1 takePhotoClicked, Function0 onPermissionsGranted, Function0 onPermissionsDenied, Function2 content, int $changed, int $default) {
      this.variant = 4;
      this.third = modifier;
      this.first = cameraInputType;
      this.fourth = takePhotoClicked;
      this.second = onPermissionsGranted;
      this.fifth = onPermissionsDenied;
      this.sixth = content;
      this.firstInt = $changed;
      this.secondInt = $default;
   }

   /**
    * Title and subtitle are stored swapped, in second and first. Case 5 passes second and then
    * first, so the callee gets title before subtitle.
    */
   public ContentLambda(String statusTitle, String statusSubtitle, String footnote, g1.r_2 modifier, String timestamp, String sender, int $changed, int $changed1) {
      this.variant = 5;
      this.second = statusTitle;
      this.first = statusSubtitle;
      this.fourth = footnote;
      this.third = modifier;
      this.fifth = timestamp;
      this.sixth = sender;
      this.firstInt = $changed;
      this.secondInt = $changed1;
   }

   /**
    * ctaButtons goes to first, title to second, onHeightChanged to fourth and onClick to fifth.
    * Case 6 reads them back in the same crossed pattern.
    */
   public ContentLambda(g1.r_2 modifier, String title, List ctaButtons, Function0 onClick, Function1 onHeightChanged, SurveyUiColors surveyUiColors, int $changed, int $changed1) {
      this.variant = 6;
      this.third = modifier;
      this.second = title;
      this.first = ctaButtons;
      this.fifth = onClick;
      this.fourth = onHeightChanged;
      this.sixth = surveyUiColors;
      this.firstInt = $changed;
      this.secondInt = $changed1;
   }

   /**
    * modifier goes to third, state to first, source to second, onAction to fourth and onDismiss to
    * fifth. Case 12 and the default read fifth before fourth, which puts the arguments back in
    * parameter order.
    */
   public ContentLambda(g1.r_2 modifier, Object state, Object source, Function0 onDismiss, Function1 onAction, Function1 onEvent, int $changed, int $changed1, int variant) {
      this.variant = variant;
      this.third = modifier;
      this.first = state;
      this.second = source;
      this.fifth = onDismiss;
      this.fourth = onAction;
      this.sixth = onEvent;
      this.firstInt = $changed;
      this.secondInt = $changed1;
   }

   @Override
   public final Object invoke(Object v, Object v1) {
      switch (this.variant) {
         case 0: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            // The incoming int is discarded. The changed word is the first stored int with its
            // lowest bit set, so 4 becomes 5, and the second stored int goes through U0.b_2.B with
            // no bit added.
            int $changed = U0.b_2.B(this.firstInt | 1);
            int $default = U0.b_2.B(this.secondInt);
            ImageSource model = (ImageSource)this.first;
            C1.k contentScale = (C1.k)this.fifth;
            n1.q_2 colorFilter = (n1.q_2)this.sixth;
            AsyncImageComposables.asyncImage(model, (String)this.second, (g1.r_2)this.third, (Function1)this.fourth, contentScale, colorFilter, $composer, $changed, $default);
            return Unit.INSTANCE;
         }
         case 1: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            int $changed = U0.b_2.B(this.firstInt | 1);
            int $default = U0.b_2.B(this.secondInt);
            ImageSource model = (ImageSource)this.first;
            c1.d_2 content = (c1.d_2)this.sixth;
            // Unlike case 0, fourth is read as StateCallbacks and sixth as c1.d_2 content, in
            // place of a transform and a color filter.
            AsyncImageComposables.asyncImageWithContent(model, (String)this.second, (g1.r_2)this.third, (StateCallbacks)this.fourth, (C1.k)this.fifth, content, $composer, $changed, $default);
            return Unit.INSTANCE;
         }
         case 2: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            int $changed = U0.b_2.B(this.firstInt | 1);
            // Unlike cases 0 and 1, the second int is passed as stored, without going through
            // U0.b_2.B.
            int $default = this.secondInt;
            Q8.c_2 content = (Q8.c_2)this.sixth;
            P3_2.c((g1.r_2)this.third, (N_2)this.first, (T_2)this.second, (W_2)this.fourth, (o0.A_2)this.fifth, content, $composer, $changed, $default);
            return Unit.INSTANCE;
         }
         case 3: {
            U0.n_2 $composer = (U0.n_2)v;
            // From this case on, the incoming int is the changed word placed after the composer,
            // and both stored ints go before it unchanged.
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return ConversationTopAppBarKt.d((TopAppBarUiState)this.first, (Function0)this.second, (Function0)this.third, (Function0)this.fifth, (Function1)this.fourth, (Function1)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 4: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return CameraInputButtonKt.e((g1.r_2)this.third, (CameraInputType)this.first, (Function1)this.fourth, (Function0)this.second, (Function0)this.fifth, (Function2)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 5: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return TicketStatusRowKt.b((String)this.second, (String)this.first, (String)this.fourth, (g1.r_2)this.third, (String)this.fifth, (String)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 6: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return SurveyCtaButtonComponentKt.b((g1.r_2)this.third, (String)this.second, (List)this.first, (Function0)this.fifth, (Function1)this.fourth, (SurveyUiColors)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 7: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            // Cases 7 to 11 share one layout: modifier in third, question model in first, answer
            // in second, a callback in fourth, colors or a second callback in fifth, and a
            // Function2 in sixth.
            return MultipleChoiceQuestionKt.d((g1.r_2)this.third, (SurveyData.Step.Question.MultipleChoiceQuestionModel)this.first, (Answer)this.second, (Function1)this.fourth, (SurveyUiColors)this.fifth, (Function2)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 8: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return SingleChoiceQuestionKt.g((g1.r_2)this.third, (SurveyData.Step.Question.SingleChoiceQuestionModel)this.first, (Answer)this.second, (Function1)this.fourth, (SurveyUiColors)this.fifth, (Function2)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 9: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return DropDownQuestionKt.e((g1.r_2)this.third, (SurveyData.Step.Question.DropDownQuestionModel)this.first, (Answer)this.second, (Function1)this.fourth, (SurveyUiColors)this.fifth, (Function2)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 10: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            // The upload question takes a Function1 in fifth, where the other question cases take
            // SurveyUiColors.
            return UploadFileQuestionKt.a((g1.r_2)this.third, (SurveyData.Step.Question.UploadFileQuestionModel)this.first, (Answer)this.second, (Function1)this.fourth, (Function1)this.fifth, (Function2)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 11: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return NumericRatingQuestionKt.e((g1.r_2)this.third, (SurveyData.Step.Question.NumericRatingQuestionModel)this.first, (Answer)this.second, (Function1)this.fourth, (SurveyUiColors)this.fifth, (Function2)this.sixth, $default, secondFlags, $composer, $changed);
         }
         case 12: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return CreateTicketContentScreenKt.c((g1.r_2)this.third, (CreateTicketViewModel.CreateTicketFormUiState.Content)this.first, (Function0)this.second, (Function0)this.fifth, (Function1)this.fourth, (Function1)this.sixth, $default, secondFlags, $composer, $changed);
         }
         // Any variant other than 0 to 12 lands here and opens the preview screen.
         default: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            int $default = this.firstInt;
            int secondFlags = this.secondInt;
            return PreviewRootScreenKt.d((g1.r_2)this.third, (IntercomPreviewArgs)this.first, (PreviewViewModel)this.second, (Function0)this.fifth, (Function1)this.fourth, (Function1)this.sixth, $default, secondFlags, $composer, $changed);
         }
      }
   }
}

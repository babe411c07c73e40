/*
 * Keeps up to five captured objects and one int. When invoked with a composer and an int, it casts
 * the objects back and forwards them to one of eight composable calls chosen by variant. The
 * general constructor takes the variant from the caller, while the String-first constructor fixes
 * it at 6. Variants 0, 1, 5, 6 and the default build the flag word from the stored int and return
 * Unit. Variants 2, 3 and 4 pass the incoming int through, pass the stored int as a separate
 * argument, and return whatever the callee returns.
 */
package app.intercom.ui;

import R0.G2;
import R0.K5_2;
import R0.b4_2;
import R0.f0_2;
import R0.v3_2;

import io.intercom.android.sdk.helpcenter.search.ArticleSearchState;
import io.intercom.android.sdk.helpcenter.search.IntercomArticleSearchActivity;
import io.intercom.android.sdk.models.Avatar;
import io.intercom.android.sdk.post.PostActivityV2Kt;
import io.intercom.android.sdk.survey.ui.models.Answer;
import io.intercom.android.sdk.survey.ui.questiontype.files.FileActionSheetKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import m0.B0_2;
import m0.F0_2;
import m0.x0_2;

import u0.L_2;

public final class ActionLambda implements Function2 {
   public final int variant;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final Object fifth;
   /**
    * The stored flag word's role depends on the variant: either the base from which the changed
    * word is rebuilt, or an extra argument passed next to the incoming int.
    */
   public final int sizeInt;

   public ActionLambda(Object first, Object second, Object third, Object fourth, Object fifth, int size, int variant) {
      this.variant = variant;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
      this.fifth = fifth;
      this.sizeInt = size;
   }

   /**
    * Fixes variant 6 and stores modifier, state and text in first, second and third, the reverse
    * of parameter order. Case 6 reads them back from those same slots, so both places must change
    * together.
    */
   public ActionLambda(String text, p0.c_2 state, g1.r_2 modifier, Q8.c_2 content, Function0 onClick, int $changed) {
      this.variant = 6;
      this.third = text;
      this.second = state;
      this.first = modifier;
      this.fourth = content;
      this.fifth = onClick;
      this.sizeInt = $changed;
   }

   @Override
   public final Object invoke(Object v, Object v1) {
      // Any variant other than 0 to 6 falls to the default branch and calls u0.f_2.c rather than
      // failing.
      switch (this.variant) {
         case 0: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            int $changed = U0.b_2.B(this.sizeInt | 1);
            AsyncImagePainter painter = (AsyncImagePainter)this.second;
            C1.k contentScale = (C1.k)this.fourth;
            n1.q_2 colorFilter = (n1.q_2)this.fifth;
            AsyncImageComposables.painterContent((g1.r_2)this.first, painter, (String)this.third, contentScale, colorFilter, $composer, $changed);
            return Unit.INSTANCE;
         }
         case 1: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            int $changed = U0.b_2.B(this.sizeInt | 1);
            K5_2 k5 = (K5_2)this.fourth;
            Function2 content = (Function2)this.fifth;
            G2.a((f0_2)this.first, (v3_2)this.second, (b4_2)this.third, k5, content, $composer, $changed);
            return Unit.INSTANCE;
         }
         case 2: {
            U0.n_2 $composer = (U0.n_2)v;
            // Here the incoming int is kept as the last argument and the stored int goes just
            // before the composer, which is the reverse of how case 0 uses them.
            int $changed = ((Number)v1).intValue();
            IntercomArticleSearchActivity activity = (IntercomArticleSearchActivity)this.first;
            Function1 onResult = (Function1)this.fifth;
            int flags = this.sizeInt;
            // The callee's own return value is handed back instead of Unit.
            return IntercomArticleSearchActivity.g(activity, (ArticleSearchState)this.second, (Function0)this.third, (Function1)this.fourth, onResult, flags, $composer, $changed);
         }
         case 3: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            Function0 onClick = (Function0)this.fifth;
            int flags = this.sizeInt;
            return PostActivityV2Kt.b((g1.r_2)this.first, (Avatar)this.second, (String)this.third, (String)this.fourth, onClick, flags, $composer, $changed);
         }
         case 4: {
            U0.n_2 $composer = (U0.n_2)v;
            int $changed = ((Number)v1).intValue();
            Function0 onDismiss = (Function0)this.fifth;
            int flags = this.sizeInt;
            return FileActionSheetKt.a((Answer.MediaAnswer.MediaItem)this.first, (Function0)this.second, (Function0)this.third, (Function0)this.fourth, onDismiss, flags, $composer, $changed);
         }
         case 5: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            int $changed = U0.b_2.B(this.sizeInt | 1);
            // third and fourth are passed without a cast, so any object stored there reaches
            // F0_2.a as is.
            F0_2.a((B0_2)this.first, (x0_2)this.second, this.third, this.fourth, (m0.C_2)this.fifth, $composer, $changed);
            return Unit.INSTANCE;
         }
         case 6: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            int $changed = U0.b_2.B(this.sizeInt | 1);
            g1.r_2 modifier = (g1.r_2)this.first;
            Function0 onClick = (Function0)this.fifth;
            p0.g_2.c((String)this.third, (p0.c_2)this.second, modifier, (Q8.c_2)this.fourth, onClick, $composer, $changed);
            return Unit.INSTANCE;
         }
         default: {
            U0.n_2 $composer = (U0.n_2)v;
            ((Number)v1).intValue();
            int $changed = U0.b_2.B(this.sizeInt | 1);
            u0.i_2 state = (u0.i_2)this.second;
            u0.l_2 options = (u0.l_2)this.third;
            c1.d_2 content = (c1.d_2)this.fifth;
            u0.f_2.c((g1.r_2)this.first, state, options, (L_2)this.fourth, content, $composer, $changed);
            return Unit.INSTANCE;
         }
      }
   }
}

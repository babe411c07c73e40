/*
 * A shared lambda that draws AsyncImageScope content with every optional argument null, 0.0f or
 * false, and skips the call when the flag word and composer allow it.
 */
package app.intercom.ui;

import kotlin.Unit;

public final class PreviewContentLambda implements Q8.c_2 {
   public static final PreviewContentLambda INSTANCE = new PreviewContentLambda();

   @Override
   public final Object invoke(Object v, Object v1, Object v2) {
      AsyncImageScope scope = (AsyncImageScope)v;
      U0.n_2 $composer = (U0.n_2)v1;
      int $dirty = ((Number)v2).intValue();
      // When the scope's bits in the flag word are still zero, they are filled in from the
      // composer's check on scope: 4 if it reports true, otherwise 2.
      if (($dirty & 0xe) == 0) {
         $dirty |= ((U0.s)$composer).f(scope) ? 4 : 2;
      }
      U0.s composerImpl;
      // Skip when the inputs are unchanged and the composer allows skipping.
      if (($dirty & 0x5b) == 18 && (composerImpl = (U0.s)$composer).B()) {
         composerImpl.S();
      } else {
         AsyncImageComposables.scopeContent(scope, null, null, null, null, null, 0.0f, false, $composer, $dirty & 0xe);
      }

      return Unit.INSTANCE;
   }
}

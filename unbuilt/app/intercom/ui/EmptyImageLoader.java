/*
 * Implements O5.g_2 with b() always returning a null drawable.
 */
package app.intercom.ui;

import android.graphics.drawable.Drawable;

public final class EmptyImageLoader implements O5.g_2 {
   @Override
   public final Drawable b() {
      return null;
   }
}

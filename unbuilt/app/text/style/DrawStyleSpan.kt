package app.text.style

import exceptions.UnknownOrdinalException

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

import drawstyle.Fill
import drawstyle.PaintStyle
import drawstyle.Stroke

// Applies a fill or stroke draw style to the text paint.
class DrawStyleSpan(@JvmField val style: PaintStyle) :
    CharacterStyle(), UpdateAppearance {

    override fun updateDrawState(paint: TextPaint?) {
        // A null paint leaves nothing to update.
        paint ?: return
        when (style) {
            // Fill sets only the style; the paint keeps whatever width, join, cap and path effect
            // it already has.
            Fill -> paint.style = Paint.Style.FILL
            is Stroke -> {
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = style.width
                paint.strokeMiter = style.miter
                // 0: miter, 1: round, 2: bevel; anything else falls back to miter
                val join = style.join
                paint.strokeJoin = if (join == 0) Paint.Join.MITER
                    else if (join == 1) Paint.Join.ROUND
                    else if (join == 2) Paint.Join.BEVEL
                    else Paint.Join.MITER
                // 0: butt, 1: round, 2: square; anything else falls back to butt
                val cap = style.cap
                paint.strokeCap = if (cap == 0) Paint.Cap.BUTT
                    else if (cap == 1) Paint.Cap.ROUND
                    else if (cap == 2) Paint.Cap.SQUARE
                    else Paint.Cap.BUTT
                // Clears any path effect already on the paint, so the outline is drawn as a plain
                // stroke.
                paint.pathEffect = null
            }
            else -> throw UnknownOrdinalException(0)
        }
    }
}

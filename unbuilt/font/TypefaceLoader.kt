/*
 * Resolves a typeface from the font state's cache for a request, style, weight and italic setting.
 * A FontResult is unwrapped at once; any other result is boxed and pushed onto the state's boxes
 * before its value is read.
 */
package font

import android.graphics.Typeface
import app.core3.ValueBox
import functions.QuadFunction
import typography.FontItalic
import typography.FontRequest
import typography.FontResult
import typography.FontStyleSpec
import typography.FontWeight

internal class TypefaceLoader(private val fontState: FontState) :
    QuadFunction<FontRequest, FontStyleSpec, FontWeight, FontItalic, Typeface> {
    override fun invoke(
        request: FontRequest,
        style: FontStyleSpec,
        weight: FontWeight,
        italic: FontItalic
    ): Typeface {
        return when (val provider = fontState.fontCache.load(request, style, weight.value, italic.value)) {
            is FontResult -> {
                provider.value as Typeface
            }

            else -> {
                // Prepend the result to the holders tracked by the font state
                val holder = ValueBox(provider, fontState.boxes)
                // The state is updated before the cast, so the box stays tracked even if the value
                // is not a Typeface.
                fontState.boxes = holder
                holder.value as Typeface
            }
        }
    }
}

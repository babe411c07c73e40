/*
 * Presents a shader brush with an alpha as a Paint whose color is unspecified, so drawing relies
 * on the shader; two styles are equal only when both brush and alpha match.
 */
package brush

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush

internal class BrushStyle(
    val brush: ShaderBrush,
    override val alpha: Float
) : Paint {
    override val color: Color
        get() = Color.Unspecified

    override val shader: Brush
        get() = brush

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BrushStyle) return false
        if (this.brush != other.brush) return false
        // compareTo, unlike ==, treats NaN as equal to itself and tells 0.0f from -0.0f, matching
        // Float.hashCode.
        if (this.alpha.compareTo(other.alpha) != 0) return false
        return true
    }

    override fun hashCode(): Int {
        var result = brush.hashCode()
        result = 31 * result + alpha.hashCode()
        return result
    }

    override fun toString(): String {
        return "BrushStyle(value=$brush, alpha=$alpha)"
    }
}

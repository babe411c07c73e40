/*
 * Holds every input that selects a typeface. FontProvider uses it as its cache key, so equality
 * covers all five fields.
 */
package ui.font

internal data class TypefaceRequest(
    val fontFamilyResolved: FontRequest?,
    val fontWeight: FontStyleSpec,
    val fontStyle: Int,
    val fontSynthesis: Int,
    val resourceLoaderCacheKey: Any?,
) {
    /**
     * Maps the integer codes to labels for display only. Unlisted codes, such as fontStyle 2,
     * print Invalid rather than failing.
     */
    override fun toString(): String {
        val style = when (fontStyle) {
            0 -> "Normal"
            1 -> "Italic"
            else -> "Invalid"
        }
        val synthesis = when (fontSynthesis) {
            0 -> "None"
            1 -> "Weight"
            2 -> "Style"
            65535 -> "All"
            else -> "Invalid"
        }
        return "TypefaceRequest(fontFamily=$fontFamilyResolved, fontWeight=$fontWeight, fontStyle=$style, " +
            "fontSynthesis=$synthesis, resourceLoaderCacheKey=$resourceLoaderCacheKey)"
    }
}

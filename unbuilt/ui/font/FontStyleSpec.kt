/*
 * Wraps an integer font weight, ordered by that weight, with named constants for the common
 * values.
 */
package ui.font

import diagnostics.FontLogger

/**
 * The class is used to specify the weight of the font.
 */
data class FontStyleSpec(val weight: Int) : Comparable<FontStyleSpec> {

    init {
        // Out-of-range weights are only logged, not rejected, so a spec such as 0 or 1200 is still
        // created.
        if (weight !in 1..1000) {
            val message = "Font weight can be in range [1, 1000]. Current value: $weight"
            FontLogger.log(message)
        }
    }

    /**
     * Orders by weight alone, which matches equals because weight is the only property.
     */
    override fun compareTo(other: FontStyleSpec): Int =
        compareValues(weight, other.weight)

    /**
     * TypefaceRequest.toString embeds this text for its fontWeight field.
     */
    override fun toString(): String = "FontWeight(weight=$weight)"

    /**
     * Normal is the same instance as Weight400, and SemiBold is the same instance as Weight600, so
     * either name compares equal and identical.
     */
    companion object {
        /**
         * Light
         */
        val Weight300: FontStyleSpec = FontStyleSpec(300)

        /**
         * Normal / Regular / Plain
         */
        val Weight400: FontStyleSpec = FontStyleSpec(400)

        /**
         * Medium
         */
        val Weight500: FontStyleSpec = FontStyleSpec(500)

        /**
         * Semi Bold
         */
        val Weight600: FontStyleSpec = FontStyleSpec(600)

        /**
         * Bold
         */
        val Weight700: FontStyleSpec = FontStyleSpec(700)

        /**
         * Extra Bold
         */
        val Weight800: FontStyleSpec = FontStyleSpec(800)

        /**
         * Normal / Regular / Plain
         */
        val Normal: FontStyleSpec = Weight400

        /**
         * Semi Bold
         */
        val SemiBold: FontStyleSpec = Weight600

        init {
            // Builds the list of all nine standard weights; the list is not kept.
            listOf(
                FontStyleSpec(100),
                FontStyleSpec(200),
                Weight300,
                Normal,
                Weight500,
                SemiBold,
                Weight700,
                Weight800,
                FontStyleSpec(900),
            )
        }
    }
}

/*
 * Each case wraps the same ready-made string, so a when over Distance picks the unit label with no
 * else branch.
 */
package lib.logic.managers.converters

/**
 * A distance already formatted for display, tagged with its unit so the UI can pick the label.
 */
sealed class Distance {
    abstract val value: String

    data class Meters(override val value: String) : Distance()
    data class Kilometers(override val value: String) : Distance()
    data class Miles(override val value: String) : Distance()
}

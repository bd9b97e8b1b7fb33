/*
 * Converts height and weight between metric values (centimetres, kilograms) and imperial display
 * values (feet, pounds), and renders them as strings. One family of functions takes an explicit
 * MetricMeasureType. The get-prefixed family instead calls isMetric, which reads the default
 * Locale's country on every call. The to-functions go from metric values to display units and the
 * from-functions go back. All conversion passes through the four unit properties near the end.
 */
package lib.logic.managers.converters

import java.util.Locale

import kotlin.math.roundToInt

import lib.repos.models.MetricMeasureType

/**
 * Centimetres in one foot, so 180 cm / 30.48 gives about 5.9 ft.
 */
private const val FEET_RATIO = 30.48f
private const val POUNDS_RATIO = 0.453592f

/**
 * Bounds are in centimetres and kilograms: 130 to 250 cm and 30 to 200 kg.
 */
val HEIGHT_MIN = 1.3f * 100
val HEIGHT_MAX = 2.5f * 100
val WEIGHT_MIN = 30f
val WEIGHT_MAX = 200f

fun Float.toWeight(item: MetricMeasureType): Float { return when (item) {
    MetricMeasureType.Metrics -> this
    MetricMeasureType.Imperial -> this.kgToPounds
}}

/**
 * Rounds to the nearest whole number, so 150 lb becomes 68.04 kg and then 68.
 */
fun Float.fromWeight(item: MetricMeasureType): Int { return when (item) {
    MetricMeasureType.Metrics -> this
    MetricMeasureType.Imperial -> this.poundsToKg
}.roundToInt()}


fun Float.toHeight(item: MetricMeasureType): Float { return when (item) {
    MetricMeasureType.Metrics -> this
    MetricMeasureType.Imperial -> this.cmToFeet
}}

fun Float.fromHeight(item: MetricMeasureType): Int { return when (item) {
    MetricMeasureType.Metrics -> this
    MetricMeasureType.Imperial -> this.feetToCm
}.roundToInt()}


/**
 * toInt truncates rather than rounds, so 71 kg, which is 156.53 lb, shows as 156.
 */
fun Float.toWeightStr(item: MetricMeasureType): String { return when (item) {
    MetricMeasureType.Metrics -> this
    MetricMeasureType.Imperial -> this.kgToPounds
}.toInt().toString()}

fun Float.toHeightStr(item: MetricMeasureType): String { return when (item) {
    MetricMeasureType.Metrics -> this.toInt().toString()
    // One decimal place of feet, so 180 cm renders as 5.9.
    MetricMeasureType.Imperial -> String.format("%.1f", this.cmToFeet)
}}


fun Float.getToHeight(): Float = when (isMetric()) {
    false -> { cmToFeet }
    true -> { this }
}

fun Float.getFromHeight(): Float = when(isMetric()) {
    false -> { feetToCm }
    true -> { this }
}

fun Float.getToHeightStr(): String = when (isMetric()) {
    true -> { this.toInt().toString() }
    false -> { String.format("%.1f", getToHeight())}
}

fun Float.getToWeight(): Float = when (isMetric()) {
    false -> { kgToPounds }
    true -> { this }
}

fun Float.getFromWeight(): Float = when(isMetric()) {
    false -> { poundsToKg }
    true -> { this }
}

/**
 * Unlike toWeightStr, the imperial branch rounds, so 71 kg (156.53 lb) shows as 157 here.
 */
fun Float.getToWeightStr(): String = when (isMetric()) {
    true -> { this.toInt() }
    false -> { getToWeight().roundToInt() }
}.toString()


/**
 * Metric/imperial unit conversions
 */
val Float.cmToFeet: Float get() = this / FEET_RATIO
val Float.feetToCm: Float get() = this * FEET_RATIO

val Float.kgToPounds: Float get() = this / POUNDS_RATIO
val Float.poundsToKg: Float get() = this * POUNDS_RATIO


/**
 * Determines if a user's phones should have metric or imperial values set by default.
 */
fun isMetric(): Boolean {
    // Only the four listed countries default to imperial. Every other country, including any
    // unrecognised code, gets metric.
    return when (Locale.getDefault().country.uppercase()) {
        "LR", // Liberia
        "MM", // Myanmar
        "US", // United States
        "GB" -> { // United Kingdom
            false
        }
        else -> {
            true
        }
    }
}

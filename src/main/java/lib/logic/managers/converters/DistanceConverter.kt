/*
 * Formats a distance in meters for display. It picks miles for the two listed country codes and
 * meters or kilometers otherwise, with fewer decimals as the value grows. A null code or a
 * non-positive distance gives null.
 */
package lib.logic.managers.converters

private const val US_COUNTRY_CODE = 616
private const val GB_COUNTRY_CODE = 5681

fun Long.toDistance(countryCode: Int?): Distance? {

    if (countryCode == null || this <= 0)
        return null

    return when(countryCode) {
        US_COUNTRY_CODE,
        GB_COUNTRY_CODE -> {

            // 1500 m is about 0.93 miles and shows as 0.9. 5000 m is about 3.11 miles and shows as
            // 3.
            val distance = getMiles(this.toDouble())

            //one decimal below a mile
            when (distance < 1.0) {
                true -> String.format("%.1f", distance)
                false -> String.format("%.0f", distance)
            }.let { Distance.Miles(it) }
        }

        else -> {
            when {
                this < 1000 -> {
                    Distance.Meters(this.toString())
                }
                // Below ten kilometers one decimal is kept, so 2345 gives 2.3. From 10000 upward
                // the value is whole, so 12600 gives 13.
                this < 10000 -> {
                    val value = this / 1000f
                    Distance.Kilometers(String.format("%.1f", value))
                }
                else -> {
                    val value = this / 1000f
                    Distance.Kilometers(String.format("%.0f", value))
                }
            }
        }
    }
}

/**
 * One statute mile is 1609.344 meters, and the factor in getMiles is its reciprocal.
 */
fun getMeters(miles: Double): Double = miles * 1609.344
fun getMiles(meters: Double): Double = meters * 0.000621371192

/*
 * Pairs a date string with a count, each null unless supplied.
 */
package lib.repos.services.api.models.response.others.statistics.looks

data class LookArr(
    val date: String? = null,
    val num: Int? = null,
)

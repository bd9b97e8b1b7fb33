/*
 * Holds one search result ready for display; every field is non-null except the formatted
 * distance.
 */
package lib.logic.usecases.meetings.search

import lib.logic.managers.converters.Distance
import lib.repos.services.api.constants.parameters.MeetingsFormat

data class SearchMeetingsModel(
    val id: String,
    val login: String,
    val name: String,
    val photo: String,

    val age: Int,
    val format: MeetingsFormat,
    val type: Int,

    val distanceMeters: Long,
    val distanceFormat: Distance?,

    val isUserPremium: Boolean
)

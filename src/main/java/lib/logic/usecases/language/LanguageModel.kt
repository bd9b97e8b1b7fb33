/*
 * One language option: new instances start unchecked at Advanced level, with no emoji.
 */
package lib.logic.usecases.language

import lib.repos.services.api.constants.parameters.LanguageLevel

data class LanguageModel (
    val id: Int,
    val title: String,
    val emoji: String? = null,
    val isChecked: Boolean = false,
    val level: LanguageLevel = LanguageLevel.Advanced
)

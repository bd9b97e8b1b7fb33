/*
 * Contract for preference stores with a String flow, optional timestamp storage and wiping.
 */
package lib.repos.services.preferences

import kotlinx.coroutines.flow.Flow
import lib.repos.services.preferences.timestamp.TimestampStorage

interface BasePreference {

    val changes: Flow<String>
    /**
     * When null, the isTimestampExpired extension reports every key as expired.
     */
    val timestamp: TimestampStorage?

    fun wipe()
}

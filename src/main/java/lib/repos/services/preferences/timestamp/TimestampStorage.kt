package lib.repos.services.preferences.timestamp

/**
 * Storage for timestamps, storing the time that each one was set.
 */
interface TimestampStorage {

    /**
     * Returns `true` if the timestamp set for [key] has expired after [seconds].
     * @param seconds expiry time in seconds.
     */
    fun isTimestamp(key: String, seconds: Long = 10): Boolean

    /**
     * Method set timestamp [key] to store the time it was set.
     */
    fun setTimestamp(key: String)
}

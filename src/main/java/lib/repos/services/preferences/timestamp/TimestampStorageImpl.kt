/*
 * Keeps timestamps in a private shared-preferences file named after the class. Both the expiry
 * check and the write are delegated to extension functions imported for that file.
 */
package lib.repos.services.preferences.timestamp

import android.app.Application
import android.content.Context

import lib.repos.services.preferences.isTimestampExpired
import lib.repos.services.preferences.setTimestamp as setTimestampValue

/**
 * Implementation of timestamp storage backed by shared preferences.
 * @see TimestampStorage
 */
class TimestampStorageImpl(
    app: Application
) : TimestampStorage {

    private val preferences =
        app.getSharedPreferences(javaClass.simpleName, Context.MODE_PRIVATE)


    /**
     * When callers omit seconds, the default of 10 comes from the interface declaration.
     */
    override fun isTimestamp(key: String, seconds: Long) =
        preferences.isTimestampExpired(key, seconds)

    override fun setTimestamp(key: String) {
        preferences.setTimestampValue(key)
    }
}

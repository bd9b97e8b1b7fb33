package lib.repos.services.preferences

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.math.abs
import kotlin.reflect.KProperty

fun SharedPreferences.setTimestamp(key: String) {
    Log.d("setTimestamp", "Key: $key")
    edit().putLong(key, System.currentTimeMillis()).apply()
}

/**
 * Gets the timestamp stored for the given key.
 * If none is stored the returned value is 0.
 */
private fun SharedPreferences.getTimestamp(key: String) = this.getLong(key, 0)

fun SharedPreferences.isTimestampExpired(key: String, seconds: Long = 10): Boolean {
    val now = System.currentTimeMillis()
    val timestamp = this.getTimestamp(key)
    // A missing key reads as 0, so the delta is huge and the key counts as expired. abs makes a
    // future timestamp also age out. Whole seconds are truncated, e.g. 10999 ms gives 10, which is
    // not expired with the default of 10.
    val delta = abs(now - timestamp) / 1000

    val result = delta > seconds
    Log.d(
        "isTimestamp",
        "Key: $key, Current: $now, Timestamp: $timestamp, Delta: $delta, Is expired: $result"
    )
    return result
}

/**
 * The class name prefix keeps the same property name in different preference classes from sharing
 * a key.
 */
private fun <T : BasePreference> T.getTimestampKey(key: String) = "${this::class.java.simpleName}_$key"

/**
 * Checks if the timestamp is expired.
 * @param seconds the duration to validate against.
 */
fun <T : BasePreference> T.isTimestampExpired(seconds: Long = 10, action: T.() -> KProperty<*>): Boolean {
    // No storage means the value is always reported expired.
    return timestamp?.isTimestamp(getTimestampKey(action().name), seconds) ?: true
}

/**
 * Set the current timestamp for this value inside the timestamp storage
 * @param value to get its name from.
 */
fun <T : BasePreference> T.setTimestamp(value: KProperty<*>) {
    // Does nothing when there is no storage.
    timestamp?.setTimestamp(getTimestampKey(value.name))
}

fun <T> SharedPreferences.putJson(key: String, value: T, gson: Gson? = null) {
    // Falls back to a default Gson when none is passed.
    edit().putString(key, (gson ?: Gson()).toJson(value)).apply()
}

inline fun <reified T> SharedPreferences.getJson(
    key: String,
    gson: Gson? = null
): T? {
    // Parse or type errors return null, the same as a missing key.
    return try {
        getString(key, null)?.let {
            (gson ?: Gson()).fromJson(
                it.toString(),
                object : TypeToken<T>() {}.type
            )
        }
    } catch (e: Exception) {
        null
    }
}

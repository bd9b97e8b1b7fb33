/*
 * Keeps a user-search request as JSON in a private shared-preferences file named after the class,
 * and streams the keys of changed entries to collectors. Writes go through the property setter. It
 * saves asynchronously, then records the change time in the timestamp storage under the key
 * UsersPreferenceImpl_searchUsers.
 */
package lib.repos.services.preferences.users

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import lib.repos.services.api.models.request.users.SearchUsersRequest
import lib.repos.services.preferences.timestamp.TimestampStorage

class UsersPreferenceImpl(
    app: Application,
    private val gson: Gson,
    private val timestampStorage: TimestampStorage,
) : UsersPreference {
    private val preferences =
        app.getSharedPreferences(javaClass.simpleName, Context.MODE_PRIVATE)

    /**
     * Holds the last changed key for new collectors, and dropping the oldest value means tryEmit
     * from the listener does not fail.
     */
    private val _changes = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Stored as a field so it stays reachable, because registration alone does not keep the
     * listener alive.
     */
    private var changeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            // clear() on newer Android versions reports a null key, which is skipped.
            key?.let { _changes.tryEmit(it) }
        }

    init {
        preferences.registerOnSharedPreferenceChangeListener(changeListener)
    }

    override val changes: Flow<String> = _changes.asSharedFlow()

    /**
     * Removes only entries in this class's file; the recorded timestamps are untouched.
     */
    override fun wipe() {
        preferences.edit()
            .clear()
            .apply()
    }

    override val timestamp: TimestampStorage? get() = timestampStorage

    /**
     * Never returns null. A missing entry or JSON that fails to parse yields a fresh default
     * SearchUsersRequest, so callers always get a request.
     */
    override var searchUsers: SearchUsersRequest
        get() = preferences.getString(this::searchUsers.name, null)
            ?.runCatching { (gson ?: Gson()).fromJson<SearchUsersRequest>(this, object : TypeToken<SearchUsersRequest>() {}.type) }
            ?.getOrNull()
            ?: SearchUsersRequest()
        set(value) {
            preferences.edit()
                .putString(
                    this::searchUsers.name,
                    (gson ?: Gson()).toJson(value)
                )
                .apply()

            // Records when the value was last changed
            timestamp?.setTimestamp("${javaClass.simpleName}_${this::searchUsers.name}")
        }
}

/*
 * Keeps one nullable string as JSON in a private shared-preferences file named after the class,
 * and publishes the key of each changed entry through a replayed flow. Writes go through the
 * property setter. It saves the JSON asynchronously, then stamps the change time in the injected
 * timestamp storage under a key like ServicesPreferenceImpl_firebaseMessagingToken.
 */
package lib.repos.services.preferences.services

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import lib.repos.services.preferences.timestamp.TimestampStorage

class ServicesPreferenceImpl(
    app: Application,
    private val gson: Gson,
    private val timestampStorage: TimestampStorage,
) : ServicesPreference {

    private val preferences =
        app.getSharedPreferences(javaClass.simpleName, Context.MODE_PRIVATE)

    /**
     * Replay of one lets a late collector see the last changed key, and DROP_OLDEST means tryEmit
     * does not fail when nobody is collecting.
     */
    private val _changes = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Held in a field because shared preferences keep listeners only weakly, so an unreferenced
     * listener could stop receiving changes.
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
     * Clears only this class's file; timestamps kept by the timestamp storage in its own file
     * survive.
     */
    override fun wipe() {
        preferences.edit()
            .clear()
            .apply()
    }

    override val timestamp: TimestampStorage? get() = timestampStorage

    /**
     * A missing key and JSON that fails to parse both read back as null. Writing null stores the
     * JSON text null, which also decodes to null.
     */
    override var firebaseMessagingToken: String?
        get() = preferences.getString(this::firebaseMessagingToken.name, null)
            ?.runCatching { (gson ?: Gson()).fromJson<String>(this, object : TypeToken<String>() {}.type) }
            ?.getOrNull()
        set(value) {
            preferences.edit()
                .putString(
                    this::firebaseMessagingToken.name,
                    (gson ?: Gson()).toJson(value)
                )
                .apply()

            // Records when the value was last changed
            timestamp?.setTimestamp("${javaClass.simpleName}_${this::firebaseMessagingToken.name}")
        }

}

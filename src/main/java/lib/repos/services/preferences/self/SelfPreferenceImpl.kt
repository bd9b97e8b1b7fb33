/*
 * Keeps a measure type, a profile and a tag list as JSON strings in a private SharedPreferences
 * file, and publishes each changed key on a flow. Construction registers the change listener
 * before copying two keys from an older preferences file, so the copied keys also reach the
 * listener. Every setter goes through writeJson, which also records the write time in
 * TimestampStorage. Every getter goes through readJson, which turns a missing or unparsable value
 * into null.
 */
package lib.repos.services.preferences.self

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlin.reflect.KProperty

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import lib.repos.models.MetricMeasureType
import lib.repos.services.api.models.response.others.tags.TagsResponse
import lib.repos.services.api.models.response.user.profile.ProfileResponse
import lib.repos.services.preferences.timestamp.TimestampStorage

class SelfPreferenceImpl(
    private val app: Application,
    private val gson: Gson,
    private val timestampStorage: TimestampStorage
) : SelfPreference {
    companion object {
        private const val TAG = "SelfPreference"
    }

    override val timestamp: TimestampStorage = timestampStorage

    /**
     * The file name is the runtime class's simple name, so renaming the class or subclassing it
     * points at a different, empty file.
     */
    private val preferences = app.getSharedPreferences(
        this::class.java.simpleName,
        Context.MODE_PRIVATE
    )

    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails. A late collector sees only the latest
     * key, and a slow one can miss keys.
     */
    private val _changes = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val changes: Flow<String> = _changes.asSharedFlow()

    private var changeListener: SharedPreferences.OnSharedPreferenceChangeListener? =
        null //Must keep strong reference

    // region - Init
    init {
        changeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            // clear() on newer Android versions reports a null key, which is skipped.
            key?.let { _changes.tryEmit(it) }
        }.also {
            preferences.registerOnSharedPreferenceChangeListener(it)
        }
        // This runs after the listener is registered, so migrated keys are emitted on changes.
        migrate()
    }
    // endregion - Init

    // region - Migration
    private fun migrate() {
        try {
            val oldPrefs = app.getSharedPreferences("UsersPreferenceImpl", Context.MODE_PRIVATE)
            // A non-string stored under this key makes getString throw; the outer catch logs it
            // and leaves the old key in place for the next construction.
            if (oldPrefs.contains("metricMeasure")) {
                val oldValue = oldPrefs.getString("metricMeasure", null)
                if (oldValue != null) {
                    preferences.edit().putString("metricMeasure", oldValue).apply()
                }
                // The old key is removed even when its value was null, so later constructions skip
                // it. A migrated value overwrites any value already in the new file.
                oldPrefs.edit().remove("metricMeasure").apply()
            }
            if (oldPrefs.contains("selfProfile")) {
                val oldValue = oldPrefs.getString("selfProfile", null)
                if (oldValue != null) {
                    preferences.edit().putString("selfProfile", oldValue).apply()
                }
                oldPrefs.edit().remove("selfProfile").apply()
            }
        } catch (e: Exception) {
            Log.e(TAG, "migrate()", e)
        }
    }
    // endregion - Migration

    override fun wipe() {
        // This does not touch timestamps. Where clear() reports a null key, nothing is emitted on
        // changes.
        preferences.edit().clear().apply()
    }

    // region - Preferences

    override var metricMeasure: MetricMeasureType
        get() = readJson<MetricMeasureType>("metricMeasure") ?: MetricMeasureType.Metrics
        set(value) = writeJson("metricMeasure", value, this::metricMeasure)

    /**
     * Setting null stores the JSON text "null", which Gson reads back as null. The getter then
     * returns null, as it does for a missing key.
     */
    override var selfProfile: ProfileResponse?
        get() = readJson<ProfileResponse>("selfProfile")
        set(value) = writeJson("selfProfile", value, this::selfProfile)

    override var tags: TagsResponse?
        get() = readJson<TagsResponse>("tags")
        set(value) = writeJson("tags", value, this::tags)

    // Returns null when the key is missing or the stored JSON can't be parsed
    private inline fun <reified T> readJson(key: String): T? {
        val json = preferences.getString(key, null) ?: return null
        return try {
            // The anonymous TypeToken captures the reified type, including its generic arguments.
            gson.fromJson<T>(json, object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            // Corrupt JSON reads as absent, so metricMeasure falls back to Metrics.
            null
        }
    }

    // Stores the value as JSON and records the write time under "<class>_<property>"
    private fun writeJson(key: String, value: Any?, property: KProperty<*>) {
        preferences.edit().putString(key, gson.toJson(value)).apply()
        // The key uses the runtime class name, for example "SelfPreferenceImpl_selfProfile". The
        // time is recorded even when null is written.
        timestamp.setTimestamp(javaClass.simpleName + "_" + property.name)
    }

    // endregion - Preferences
}

/*
 * Keeps registration-flow state in a private SharedPreferences file named after this class and
 * exposes each value as a delegated property. Reads fall back to a per-property default, and each
 * write also records a timestamp through setTimestamp. A listener registered at construction
 * pushes each changed key into a shared flow that callers collect from changes. wipe empties the
 * file, and lifetimeDays is derived from the stored firstDay.
 */
package lib.repos.services.preferences.registration

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import java.util.Date
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import lib.repos.models.RegistrationDataModel
import lib.repos.services.api.Config
import lib.repos.services.api.models.request.registration.RegistrationUserRequest
import lib.repos.services.api.models.response.constants.ConstantsResponse
import lib.repos.services.api.models.response.structure.StructureResponse
import lib.repos.services.preferences.getJson
import lib.repos.services.preferences.putJson
import lib.repos.services.preferences.setTimestamp
import lib.repos.services.preferences.timestamp.TimestampStorage
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.temporal.ChronoUnit

class RegistrationPreferenceImpl(
    app : Application,
    private val gson : Gson,
    private val defaultConfig : Config,
    private val timestampStorage: TimestampStorage
) : RegistrationPreference {
    private val preferences = app.getSharedPreferences(this.javaClass.simpleName, Context.MODE_PRIVATE)

    /**
     * With replay of one and DROP_OLDEST, tryEmit never fails, a new collector first gets only the
     * latest key, and a slow collector can miss earlier keys.
     */
    private val _changes = MutableSharedFlow<String>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    // Held in a field because SharedPreferences keeps only weak references to its listeners
    private var changeListener = SharedPreferences.OnSharedPreferenceChangeListener {
            // On newer Android versions clear() reports a null key, which this non-null flow
            // cannot carry, so it is skipped.
            sharedPreferences, key -> key?.let { _changes.tryEmit(it) }
    }

    override val changes: Flow<String> = _changes.asSharedFlow()

    init {
        // This runs after the changeListener initializer because it comes later in the class body,
        // so the listener is already set when it is registered.
        preferences.registerOnSharedPreferenceChangeListener(changeListener)
    }

    override fun wipe(){
        // apply writes asynchronously. After clearing, every property reads its default again, so
        // config returns defaultConfig and firstDay returns 0.
        preferences.edit().clear().apply()
    }

    override val timestamp: TimestampStorage?
        get() = timestampStorage

    override var config: Config by preference(
        preferences,
        gson,
        defaultConfig
    )

    override var sid: String? by preference(
        preferences,
        null
    )

    override var token: String? by preference(
        preferences,
        null
    )

    override var captchaCode: String? by preference(
        preferences,
        null
    )

    override var captchaServ: String? by preference(
        preferences,
        null
    )

    override var registrationUser: RegistrationUserRequest by preference(
        preferences,
        gson,
        RegistrationUserRequest()
    )

    override var structure: StructureResponse? by preference(
        preferences,
        gson,
        null
    )

    override var constants: ConstantsResponse? by preference(
        preferences,
        gson,
        null
    )

    override var registrationData: RegistrationDataModel by preference(
        preferences,
        gson,
        RegistrationDataModel()
    )

    /**
     * While unset this reads 0L, which makes lifetimeDays count from the epoch.
     */
    override var firstDay: Long by preference(
        preferences,
        0L
    )

    /**
     * The count keeps whole days only, so a firstDay 36 hours ago gives 1.
     */
    override val lifetimeDays: Long get() = ChronoUnit.DAYS.between(
        DateTimeUtils.toInstant(Date(firstDay)),
        DateTimeUtils.toInstant(Date(System.currentTimeMillis()))
    )

    /**
     * Used for the String and Long properties, passing no Gson instance to the JSON helpers.
     */
    private inline fun <reified T> preference(
        preferences: SharedPreferences,
        default: T
    ): ReadWriteProperty<RegistrationPreferenceImpl, T> = preference(preferences, null, default)

    /**
     * Stores the value as JSON under the property name, like the other preference files, and
     * records the write time; a missing or unreadable entry reads as default.
     */
    private inline fun <reified T> preference(
        preferences: SharedPreferences,
        gson: Gson?,
        default: T
    ): ReadWriteProperty<RegistrationPreferenceImpl, T> = object : ReadWriteProperty<RegistrationPreferenceImpl, T> {
        // The key is the Kotlin property name, so renaming a property leaves its stored value
        // unread.
        override fun getValue(thisRef: RegistrationPreferenceImpl, property: KProperty<*>): T =
            preferences.getJson<T>(property.name, gson) ?: default

        override fun setValue(thisRef: RegistrationPreferenceImpl, property: KProperty<*>, value: T) {
            preferences.putJson(property.name, value, gson)
            // Runs only after the value has been handed to the editor, so the timestamp follows
            // each write.
            thisRef.setTimestamp(property)
        }
    }
}

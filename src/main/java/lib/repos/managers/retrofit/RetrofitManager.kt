/*
 * Lazily builds and caches a Retrofit implementation of the given API interface, and rebuilds it
 * whenever the API URL in the registration preference changes. getApi blocks the calling thread on
 * a coroutine mutex, so concurrent callers never build at the same time.
 */
package lib.repos.managers.retrofit

import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lib.repos.services.preferences.registration.RegistrationPreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitManager<T : Any>(
    private val preference: RegistrationPreference,
    private val clazz: Class<T>,
    private val okHttpBuilder: OkHttpClient.Builder,
    private val gsonBuilder: GsonBuilder
) {
    /**
     * Null until the first getApi call.
     */
    private var _api: T? = null

    private val mutex: Mutex = Mutex()
    /**
     * URL the cached api was built with, compared on each call to detect a change.
     */
    private var url: String = preference.config.apiUrl

    fun getApi(): T = runBlocking {
        mutex.withLock {
            // Rebuild the api when it was never created or the configured url has changed
            return@runBlocking if (_api == null || url != preference.config.apiUrl) {
                url = preference.config.apiUrl
                // The scalars converter is registered first, so String bodies are handled by it
                // before Gson.
                _api = Retrofit.Builder()
                    .baseUrl(preference.config.apiUrl)
                    .client(okHttpBuilder.build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                    .build()
                    .create(clazz)
                _api!!
            } else {
                _api ?: throw IllegalStateException("Api must be init")
            }
        }
    }
}

/*
 * Builds the HTTP stack: a language lambda, fresh OkHttp and Gson builders, the RetrofitManager
 * that produces ApiBase, and a separate Retrofit client for the Instagram API. The OkHttp and Gson
 * builders are unscoped, so every injection gets a new one. As a result, the interceptors and the
 * Sticks deserializer added in provideRetrofitManager stay out of the Instagram client and out of
 * the Gson used by the preference stores.
 */
package lib.repos.di.modules

import android.app.Application
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import java.lang.reflect.Modifier
import java.util.concurrent.TimeUnit
import javax.inject.Named
import lib.repos.extensions.getLocaleLanguage
import lib.repos.managers.retrofit.RetrofitManager
import lib.repos.managers.retrofit.adapters.SticksSetDeserializer
import lib.repos.managers.retrofit.interceptors.CaptchaInterceptor
import lib.repos.managers.retrofit.interceptors.ErrorsInterceptor
import lib.repos.managers.retrofit.interceptors.HeadersInterceptor
import lib.repos.managers.retrofit.interceptors.NetworkInterceptor
import lib.repos.services.api.Config
import lib.repos.services.api.constants.parameters.getTranslation
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.models.response.constants.Sticks
import lib.repos.services.instagram.methods.ApiInstagram
import lib.repos.services.preferences.registration.RegistrationPreference
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

@Module
@Suppress("UNCHECKED_CAST")
internal class RetrofitModule {

    /**
     * Returns a lambda rather than a string, so the language is read from the Application again
     * each time the lambda runs.
     */
    @Provides
    @Named("FNC_LNG")
    fun provideLocaleLanguage(app: Application): (() -> String) = {
        app.getLocaleLanguage().getTranslation()
    }

    @Provides
    fun provideOkHttpBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder().apply {
            readTimeout(OKHTTP_READ_TIMEOUT, TimeUnit.SECONDS)
            writeTimeout(OKHTTP_WRITE_TIMEOUT, TimeUnit.SECONDS)
            connectTimeout(OKHTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            followSslRedirects(true)
        }
    }

    @Provides
    fun provideGsonBuilder(): GsonBuilder {
        // Skips only transient fields. Passing a modifier list replaces Gson's default exclusions,
        // so static fields are no longer excluded.
        return GsonBuilder().excludeFieldsWithModifiers(Modifier.TRANSIENT)
    }

    @Provides
    fun provideRetrofitManager(
        app: Application,
        config: Config,
        preference: RegistrationPreference,
        okHttpBuilder: OkHttpClient.Builder,
        gsonBuilder: GsonBuilder,
        @Named("FNC_LNG") language: (() -> String)
    ): RetrofitManager<ApiBase> {
        // Application interceptors run in the order they are added, so each request passes
        // ErrorsInterceptor first and CaptchaInterceptor last, and responses pass back through
        // them in reverse.
        okHttpBuilder.addInterceptor(ErrorsInterceptor(app))
        okHttpBuilder.addInterceptor(NetworkInterceptor(app))
        okHttpBuilder.addInterceptor(HeadersInterceptor(language, preference))
        okHttpBuilder.addInterceptor(CaptchaInterceptor(preference))
        // The logging interceptor is attached only when the config is in debug mode, after the
        // other four.
        if (config.isDebug) {
            /** Interceptor logs */
            okHttpBuilder.addInterceptor(HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.NONE
            })
        }

        // Registered on this builder only, so the custom Sticks deserializer is present in the
        // Gson built for RetrofitManager and absent from the Gson instances built in
        // ServicesModule.
        gsonBuilder.registerTypeAdapter(
            Sticks::class.java,
            SticksSetDeserializer()
        )
        return RetrofitManager(
            preference = preference,
            clazz = ApiBase::class.java,
            okHttpBuilder = okHttpBuilder,
            gsonBuilder = gsonBuilder
        )
    }

    @Provides
    fun provideApiInstagram(
        okHttpBuilder: OkHttpClient.Builder,
        gsonBuilder: GsonBuilder
    ): ApiInstagram {
        // Uses its own unscoped OkHttp builder with only the timeouts and the redirect setting.
        // The scalars converter is listed before Gson, so String bodies are read as plain text.
        return Retrofit.Builder().apply {
            baseUrl("https://api.instagram.com")
            client(okHttpBuilder.build())
            addConverterFactory(ScalarsConverterFactory.create())
            addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
        }
            .build()
            .create(ApiInstagram::class.java)
    }

    companion object {

        const val OKHTTP_READ_TIMEOUT: Long = 120L
        const val OKHTTP_WRITE_TIMEOUT: Long = 120L
        const val OKHTTP_CONNECT_TIMEOUT: Long = 50L
    }
}

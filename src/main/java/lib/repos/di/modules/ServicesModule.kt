/*
 * Creates the preference stores, each once per component, and the API accessor. A single scoped
 * TimestampStorage instance is shared by all four stores. Each store gets its own Gson built from
 * a fresh, unscoped GsonBuilder, so none of them carries the Sticks deserializer registered in
 * RetrofitModule.
 */
package lib.repos.di.modules

import android.app.Application
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import javax.inject.Named
import lib.repos.di.ReposScope
import lib.repos.managers.retrofit.RetrofitManager
import lib.repos.services.api.Config
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.preferences.registration.RegistrationPreference
import lib.repos.services.preferences.registration.RegistrationPreferenceImpl
import lib.repos.services.preferences.self.SelfPreference
import lib.repos.services.preferences.self.SelfPreferenceImpl
import lib.repos.services.preferences.services.ServicesPreference
import lib.repos.services.preferences.services.ServicesPreferenceImpl
import lib.repos.services.preferences.timestamp.TimestampStorage
import lib.repos.services.preferences.timestamp.TimestampStorageImpl
import lib.repos.services.preferences.users.UsersPreference
import lib.repos.services.preferences.users.UsersPreferenceImpl

@Module
internal class ServicesModule {

    @Provides
    @ReposScope
    fun provideTimestampPreference(app: Application): TimestampStorage {
        return TimestampStorageImpl(app)
    }

    /**
     * Only the registration store also receives the component's Config, passed as defaultConfig.
     */
    @Provides
    @ReposScope
    fun provideRegistrationPreference(
        app: Application,
        gsonBuilder: GsonBuilder,
        config: Config,
        timestampStorage: TimestampStorage
    ): RegistrationPreference {
        return RegistrationPreferenceImpl(
            app = app,
            gson = gsonBuilder.create(),
            defaultConfig = config,
            timestampStorage = timestampStorage
        )
    }

    /**
     * The self, users and services stores take the same three inputs and differ only in their
     * implementation class.
     */
    @Provides
    @ReposScope
    fun provideSelfPreference(
        app: Application,
        gsonBuilder: GsonBuilder,
        timestampStorage: TimestampStorage
    ): SelfPreference {
        return SelfPreferenceImpl(
            app = app,
            gson = gsonBuilder.create(),
            timestampStorage = timestampStorage
        )
    }

    @Provides
    @ReposScope
    fun provideUsersPreference(
        app: Application,
        gsonBuilder: GsonBuilder,
        timestampStorage: TimestampStorage
    ): UsersPreference {
        return UsersPreferenceImpl(
            app = app,
            gson = gsonBuilder.create(),
            timestampStorage = timestampStorage
        )
    }

    @Provides
    @ReposScope
    fun provideServicesPreference(
        app: Application,
        gsonBuilder: GsonBuilder,
        timestampStorage: TimestampStorage
    ): ServicesPreference {
        return ServicesPreferenceImpl(
            app = app,
            gson = gsonBuilder.create(),
            timestampStorage = timestampStorage
        )
    }

    /**
     * Exposes getApi as a function reference bound to one RetrofitManager. Because this binding is
     * scoped, that manager is built once, and every repository invokes the same reference to
     * obtain ApiBase.
     */
    @Provides
    @Named("API_BASE")
    @ReposScope
    fun provideApi(retrofit: RetrofitManager<ApiBase>): () -> ApiBase = retrofit::getApi
}

/*
 * Binds each repository interface to its implementation, wiring in the dispatcher, the API
 * accessor and the preference stores from the other two modules. Every repository provider is
 * marked ReposScope, so each repository is created once per component and all callers share it.
 * Each repository receives the API as a function rather than an ApiBase object, so it obtains
 * ApiBase through RetrofitManager.getApi each time it invokes that function. Only the registration
 * repository also receives the Instagram client.
 */
package lib.repos.di.modules

import dagger.Module
import dagger.Provides
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import lib.repos.di.ReposScope
import lib.repos.repositories.billing.BillingRepository
import lib.repos.repositories.billing.BillingRepositoryImpl
import lib.repos.repositories.chat.ChatRepository
import lib.repos.repositories.chat.ChatRepositoryImpl
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.repositories.meetings.MeetingsRepositoryImpl
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.registration.RegistrationRepositoryImpl
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.self.SelfRepositoryImpl
import lib.repos.repositories.services.ServicesRepository
import lib.repos.repositories.services.ServicesRepositoryImpl
import lib.repos.repositories.streams.StreamsRepository
import lib.repos.repositories.streams.StreamsRepositoryImpl
import lib.repos.repositories.users.UsersRepository
import lib.repos.repositories.users.UsersRepositoryImpl
import lib.repos.repositories.videocalls.VideoCallsRepository
import lib.repos.repositories.videocalls.VideoCallsRepositoryImpl
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.instagram.methods.ApiInstagram
import lib.repos.services.preferences.registration.RegistrationPreference
import lib.repos.services.preferences.self.SelfPreference
import lib.repos.services.preferences.services.ServicesPreference
import lib.repos.services.preferences.users.UsersPreference

@Module
internal class RepositoriesModule {

    /**
     * This is the only CoroutineDispatcher binding in these modules, so every repository below
     * receives Dispatchers.IO; leaving it unscoped costs nothing because Dispatchers.IO is one
     * shared object.
     */
    @Provides
    fun provideRegistrationDispatcherRepository(): CoroutineDispatcher =
        Dispatchers.IO

    @Provides
    @ReposScope
    fun provideRegistrationRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") apiBase: @JvmSuppressWildcards () -> ApiBase,
        apiInstagram: ApiInstagram,
        registrationPreference: RegistrationPreference,
        selfPreference: SelfPreference,
        servicesPreference: ServicesPreference
    ): RegistrationRepository {
        return RegistrationRepositoryImpl(
            dispatcher = dispatcher,
            apiBase = apiBase,
            apiInstagram = apiInstagram,
            registrationPreference = registrationPreference,
            selfPreference = selfPreference,
            servicesPreference = servicesPreference
        )
    }

    /**
     * Receives the same scoped ServicesPreference instance as the registration repository.
     */
    @Provides
    @ReposScope
    fun provideServicesRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase,
        servicesPreference: ServicesPreference
    ): ServicesRepository {
        return ServicesRepositoryImpl(
            dispatcher = dispatcher,
            api = api,
            servicesPreference = servicesPreference
        )
    }

    /**
     * UsersPreference is injected only here, so this is the sole repository that uses it.
     */
    @Provides
    @ReposScope
    fun provideUsersRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase,
        usersPreference: UsersPreference
    ): UsersRepository {
        return UsersRepositoryImpl(
            dispatcher = dispatcher,
            api = api,
            usersPreference = usersPreference
        )
    }

    /**
     * The video calls and self repositories receive the same scoped SelfPreference instance as the
     * registration repository.
     */
    @Provides
    @ReposScope
    fun provideVideoCallsRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase,
        selfPreference: SelfPreference
    ): VideoCallsRepository {
        return VideoCallsRepositoryImpl(
            dispatcher = dispatcher,
            api = api,
            selfPreference = selfPreference
        )
    }

    /**
     * The streams, chat, billing and meetings repositories need only the dispatcher and the API
     * accessor, with no preference store.
     */
    @Provides
    @ReposScope
    fun provideStreamsRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase
    ): StreamsRepository {
        return StreamsRepositoryImpl(
            dispatcher = dispatcher,
            api = api
        )
    }

    @Provides
    @ReposScope
    fun provideChatRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase
    ): ChatRepository {
        return ChatRepositoryImpl(
            dispatcher = dispatcher,
            api = api
        )
    }

    @Provides
    @ReposScope
    fun provideSelfRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase,
        selfPreference: SelfPreference
    ): SelfRepository {
        return SelfRepositoryImpl(
            dispatcher = dispatcher,
            api = api,
            selfPreference = selfPreference
        )
    }

    @Provides
    @ReposScope
    fun provideBillingRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase
    ): BillingRepository {
        return BillingRepositoryImpl(
            dispatcher = dispatcher,
            api = api,
        )
    }

    @Provides
    @ReposScope
    fun provideMeetingsRepository(
        dispatcher: CoroutineDispatcher,
        @Named("API_BASE") api: @JvmSuppressWildcards () -> ApiBase
    ): MeetingsRepository {
        return MeetingsRepositoryImpl(
            dispatcher = dispatcher,
            api = api,
        )
    }
}

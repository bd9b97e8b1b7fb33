/*
 * Dagger module that binds profile-related use case interfaces to their implementations, wiring in
 * the shared repositories and coroutine dispatchers. None of these provider methods is scoped.
 * Each injection therefore constructs a fresh use case, and no state is shared between screens
 * through these objects. Any state they hold can only persist through the repositories they are
 * given. Dagger resolves the bindings by return type alone, so a method name that does not match
 * its returned interface has no effect on wiring.
 */
package lib.logic.di.modules

import android.app.Application
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.Dispatchers
import lib.logic.usecases.blocked.BlockedUserCase
import lib.logic.usecases.blocked.BlockedUserCaseImpl
import lib.logic.usecases.language.LanguagesUseCase
import lib.logic.usecases.language.LanguagesUseCaseImpl
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.logic.usecases.photo.manager.ManagerPhotoUseCase
import lib.logic.usecases.photo.manager.ManagerPhotoUseCaseImpl
import lib.logic.usecases.profile.main.MainProfileUseCase
import lib.logic.usecases.profile.main.MainProfileUseCaseImpl
import lib.logic.usecases.profile.me.MeProfileUseCase
import lib.logic.usecases.profile.me.MeProfileUseCaseImpl
import lib.logic.usecases.profile.privacy.PrivacyProfileUseCase
import lib.logic.usecases.profile.privacy.PrivacyProfileUseCaseImpl
import lib.logic.usecases.profile.settings.SettingsProfileUseCase
import lib.logic.usecases.profile.settings.SettingsProfileUseCaseImpl
import lib.logic.usecases.tags.TagsUseCase
import lib.logic.usecases.tags.TagsUseCaseImpl
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository

@Module
class ProfileUseCasesModule {

    /**
     * Binds TagsUseCase even though the method name says interests. It is the only profile use
     * case here that needs all three repositories, and its repository work runs on Dispatchers.IO.
     */
    @Provides
    fun provideInterestsProfileUseCase(
        registrationRepository: RegistrationRepository,
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
    ): TagsUseCase = TagsUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = registrationRepository,
        selfRepository = selfRepository,
        usersRepository = usersRepository,
    )

    /**
     * Needs only SelfRepository and runs on the IO dispatcher.
     */
    @Provides
    fun provideMainProfileUseCase(
        selfRepository: SelfRepository,
    ): MainProfileUseCase = MainProfileUseCaseImpl(
        dispatcher = Dispatchers.IO,

        selfRepository = selfRepository,
    )

    /**
     * Binds ManagerPhotoUseCase and is the only provider here that receives two dispatchers.
     * Default is meant for CPU-bound work such as image processing, and IO is meant for repository
     * calls. It also gets the Application for context-bound work and the long-poll use case.
     */
    @Provides
    fun provideMediaViewerUseCase(
        app: Application,
        selfRepository: SelfRepository,
        longPollUseCase: LongPollUseCase
    ): ManagerPhotoUseCase = ManagerPhotoUseCaseImpl(
        app = app,

        dispatcherCompute = Dispatchers.Default,
        dispatcherIO = Dispatchers.IO,

        selfRepository = selfRepository,
        longPollUseCase = longPollUseCase,
    )

    /**
     * Binds LanguagesUseCase, backed by the registration and self repositories.
     */
    @Provides
    fun provideLanguagesProfileUseCase(
        registrationRepository: RegistrationRepository,
        selfRepository: SelfRepository,
    ): LanguagesUseCase = LanguagesUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = registrationRepository,
        selfRepository = selfRepository,
    )

    /**
     * Blocking works only through UsersRepository.
     */
    @Provides
    fun provideBlocksUseCase(
        usersRepository: UsersRepository
    ): BlockedUserCase = BlockedUserCaseImpl(
        dispatcher = Dispatchers.IO,

        usersRepository = usersRepository,
    )

    @Provides
    fun providePrivacyProfileUseCase(
        registrationRepository: RegistrationRepository,
        selfRepository: SelfRepository,
    ): PrivacyProfileUseCase = PrivacyProfileUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = registrationRepository,
        selfRepository = selfRepository,
    )

    /**
     * Binds SettingsProfileUseCase despite the method name mentioning notifications, with the self
     * repository as its only source.
     */
    @Provides
    fun provideNotificationSettingsUseCase(
        selfRepository: SelfRepository,
    ): SettingsProfileUseCase = SettingsProfileUseCaseImpl(
        dispatcher = Dispatchers.IO,

        selfRepository = selfRepository,
    )

    /**
     * Uses the same pair of repositories as the languages and privacy use cases.
     */
    @Provides
    fun provideMeProfileUseCase(
        registrationRepository: RegistrationRepository,
        selfRepository: SelfRepository,
    ): MeProfileUseCase = MeProfileUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = registrationRepository,
        selfRepository = selfRepository,
    )
}

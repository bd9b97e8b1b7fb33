/*
 * Dagger module that binds the sign-in and registration use cases. Most providers carry
 * LogicScope, so each of those objects is created once per component and shared wherever it is
 * injected. Any in-memory progress they keep, such as partially entered registration data,
 * survives across screens. The captcha provider is the exception and creates a new instance on
 * every injection. Every implementation runs its repository work on Dispatchers.IO.
 */
package lib.logic.di.modules

import android.app.Application
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.Dispatchers
import lib.logic.di.LogicScope
import lib.logic.usecases.captcha.CaptchaUseCase
import lib.logic.usecases.captcha.CaptchaUseCaseImpl
import lib.logic.usecases.instagram.AuthInstagramUseCase
import lib.logic.usecases.instagram.AuthInstagramUseCaseImpl
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.logic.usecases.photo.proof.ProofPhotoUseCase
import lib.logic.usecases.photo.proof.ProofPhotoUseCaseImpl
import lib.logic.usecases.registration.registry.RegistryUserUseCase
import lib.logic.usecases.registration.registry.RegistryUserUseCaseImpl
import lib.logic.usecases.registration.signin.SignInUseCase
import lib.logic.usecases.registration.signin.SignInUseCaseImpl
import lib.logic.usecases.structures.StructureUseCase
import lib.logic.usecases.structures.StructureUseCaseImpl
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.users.UsersRepository

@Module
class RegistrationUseCasesModule {

    /**
     * Scoped, so all callers share one sign-in instance and any session state it holds.
     */
    @Provides
    @LogicScope
    fun provideSignInUseCase(
        repository: RegistrationRepository,
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
    ): SignInUseCase = SignInUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = repository,
        selfRepository = selfRepository,
        usersRepository = usersRepository,
    )

    /**
     * Also scoped, which lets successive registration steps reach the same instance. It receives
     * the Application in addition to the three repositories.
     */
    @Provides
    @LogicScope
    fun provideRegistrationUserUseCase(
        app: Application,
        repository: RegistrationRepository,
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
    ): RegistryUserUseCase = RegistryUserUseCaseImpl(
        app = app,

        dispatcher = Dispatchers.IO,

        registrationRepository = repository,
        selfRepository = selfRepository,
        usersRepository = usersRepository,
    )

    /**
     * Not scoped, so each injection site gets its own captcha use case with independent state.
     */
    @Provides
    fun provideCaptchaUseCase(repository: RegistrationRepository): CaptchaUseCase = CaptchaUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = repository,
    )

    /**
     * Scoped proof-photo use case. It receives the long-poll use case, as the media manager photo
     * use case does, together with the Application and the registration and self repositories.
     */
    @Provides
    @LogicScope
    fun provideProofUseCase(
        app: Application,
        registrationRepository: RegistrationRepository,
        selfRepository: SelfRepository,
        longPollUseCase: LongPollUseCase
    ): ProofPhotoUseCase = ProofPhotoUseCaseImpl(
        app = app,

        dispatcher = Dispatchers.IO,

        registrationRepository = registrationRepository,
        selfRepository = selfRepository,
        longPollUseCase = longPollUseCase,
    )

    /**
     * Scoped and wired like sign-in, using the registration, self and users repositories.
     */
    @Provides
    @LogicScope
    fun provideAuthInstagramUseCase(
        registrationRepository: RegistrationRepository,
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
    ): AuthInstagramUseCase = AuthInstagramUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = registrationRepository,
        selfRepository = selfRepository,
        usersRepository = usersRepository,
    )

    /**
     * Scoped, and only the registration repository is handed to the implementation.
     */
    @Provides
    @LogicScope
    fun provideStructureUseCase(
        app: Application,
        registrationRepository: RegistrationRepository,
    ): StructureUseCase = StructureUseCaseImpl(
        dispatcher = Dispatchers.IO,

        registrationRepository = registrationRepository,
    )
}

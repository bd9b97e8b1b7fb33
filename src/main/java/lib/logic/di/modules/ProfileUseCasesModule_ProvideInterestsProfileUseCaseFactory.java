/*
 * Builds a TagsUseCase by passing the registration, self and users repositories to
 * ProfileUseCasesModule.provideInterestsProfileUseCase. An instance keeps the module and three
 * providers. Each get() call resolves the providers and then calls the static
 * provideInterestsProfileUseCase, which can also be called directly with ready instances. Nothing
 * is cached here, so every get() call runs the module method again.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.tags.TagsUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

public final class ProfileUseCasesModule_ProvideInterestsProfileUseCaseFactory implements Factory<TagsUseCase> {
  /**
   * Module whose provideInterestsProfileUseCase method builds the result. It is stored as given
   * and reused on every get() call.
   */
  private final ProfileUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public ProfileUseCasesModule_ProvideInterestsProfileUseCaseFactory(ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public TagsUseCase get() {
    // Java evaluates arguments left to right, so the registration, self and users providers are
    // queried in that order, each once per call.
    return provideInterestsProfileUseCase(module, registrationRepositoryProvider.get(), selfRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  /**
   * Static twin of the constructor. Taking providers rather than values delays every repository
   * lookup until get() runs.
   */
  public static ProfileUseCasesModule_ProvideInterestsProfileUseCaseFactory create(
      ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new ProfileUseCasesModule_ProvideInterestsProfileUseCaseFactory(module, registrationRepositoryProvider, selfRepositoryProvider, usersRepositoryProvider);
  }

  public static TagsUseCase provideInterestsProfileUseCase(ProfileUseCasesModule module,
      RegistrationRepository registrationRepository, SelfRepository selfRepository,
      UsersRepository usersRepository) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so a null
    // TagsUseCase never reaches callers.
    return Preconditions.checkNotNullFromProvides(module.provideInterestsProfileUseCase(registrationRepository, selfRepository, usersRepository));
  }
}

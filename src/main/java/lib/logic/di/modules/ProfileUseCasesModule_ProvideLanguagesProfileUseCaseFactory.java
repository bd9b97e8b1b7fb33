/*
 * Supplies a LanguagesUseCase from ProfileUseCasesModule.provideLanguagesProfileUseCase, fed with
 * a RegistrationRepository and a SelfRepository. The constructor or create() stores the module and
 * two providers. get() pulls one instance from each provider and passes them to the static
 * provideLanguagesProfileUseCase. Because no result is kept, each get() call produces whatever the
 * module method returns for that call.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.language.LanguagesUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;

public final class ProfileUseCasesModule_ProvideLanguagesProfileUseCaseFactory implements Factory<LanguagesUseCase> {
  private final ProfileUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  public ProfileUseCasesModule_ProvideLanguagesProfileUseCaseFactory(
      ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
  }

  @Override
  public LanguagesUseCase get() {
    // The registration provider is resolved before the self provider, because arguments are
    // evaluated left to right.
    return provideLanguagesProfileUseCase(module, registrationRepositoryProvider.get(), selfRepositoryProvider.get());
  }

  public static ProfileUseCasesModule_ProvideLanguagesProfileUseCaseFactory create(
      ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    // Equivalent to calling the constructor. Only references are stored, and no provider is
    // touched until get().
    return new ProfileUseCasesModule_ProvideLanguagesProfileUseCaseFactory(module, registrationRepositoryProvider, selfRepositoryProvider);
  }

  public static LanguagesUseCase provideLanguagesProfileUseCase(ProfileUseCasesModule module,
      RegistrationRepository registrationRepository, SelfRepository selfRepository) {
    // A null from the module method becomes a NullPointerException here, rather than a null
    // LanguagesUseCase.
    return Preconditions.checkNotNullFromProvides(module.provideLanguagesProfileUseCase(registrationRepository, selfRepository));
  }
}

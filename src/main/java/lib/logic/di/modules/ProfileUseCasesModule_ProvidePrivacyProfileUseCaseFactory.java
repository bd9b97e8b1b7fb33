/*
 * Builds a PrivacyProfileUseCase through ProfileUseCasesModule.providePrivacyProfileUseCase, using
 * a RegistrationRepository and a SelfRepository. The instance stores the module and both
 * providers, and resolves them only when get() is called. The static providePrivacyProfileUseCase
 * performs the module call and the null check. Both get() and direct callers go through it.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.profile.privacy.PrivacyProfileUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;

public final class ProfileUseCasesModule_ProvidePrivacyProfileUseCaseFactory implements Factory<PrivacyProfileUseCase> {
  private final ProfileUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  public ProfileUseCasesModule_ProvidePrivacyProfileUseCaseFactory(ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
  }

  @Override
  public PrivacyProfileUseCase get() {
    // Registration is looked up before self. Each lookup happens once per call, and the built use
    // case is not stored.
    return providePrivacyProfileUseCase(module, registrationRepositoryProvider.get(), selfRepositoryProvider.get());
  }

  /**
   * Same as the constructor, and it performs no lookups of its own.
   */
  public static ProfileUseCasesModule_ProvidePrivacyProfileUseCaseFactory create(
      ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    return new ProfileUseCasesModule_ProvidePrivacyProfileUseCaseFactory(module, registrationRepositoryProvider, selfRepositoryProvider);
  }

  public static PrivacyProfileUseCase providePrivacyProfileUseCase(ProfileUseCasesModule module,
      RegistrationRepository registrationRepository, SelfRepository selfRepository) {
    // checkNotNullFromProvides guarantees a non-null PrivacyProfileUseCase or throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.providePrivacyProfileUseCase(registrationRepository, selfRepository));
  }
}

/*
 * Delivers a MeProfileUseCase from ProfileUseCasesModule.provideMeProfileUseCase, fed with a
 * RegistrationRepository and a SelfRepository. The factory holds the module and two providers.
 * get() resolves both providers and routes the instances through the static
 * provideMeProfileUseCase. That static method can also be called without a factory when the
 * repositories are already at hand.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.profile.me.MeProfileUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;

public final class ProfileUseCasesModule_ProvideMeProfileUseCaseFactory implements Factory<MeProfileUseCase> {
  private final ProfileUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  public ProfileUseCasesModule_ProvideMeProfileUseCaseFactory(ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
  }

  @Override
  public MeProfileUseCase get() {
    // Registration is resolved first, then self. Each provider is queried once per get() call, and
    // nothing is cached.
    return provideMeProfileUseCase(module, registrationRepositoryProvider.get(), selfRepositoryProvider.get());
  }

  /**
   * Static creation path matching the constructor. It only stores references.
   */
  public static ProfileUseCasesModule_ProvideMeProfileUseCaseFactory create(
      ProfileUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    return new ProfileUseCasesModule_ProvideMeProfileUseCaseFactory(module, registrationRepositoryProvider, selfRepositoryProvider);
  }

  public static MeProfileUseCase provideMeProfileUseCase(ProfileUseCasesModule module,
      RegistrationRepository registrationRepository, SelfRepository selfRepository) {
    // checkNotNullFromProvides turns a null MeProfileUseCase from the module into a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideMeProfileUseCase(registrationRepository, selfRepository));
  }
}

/*
 * Produces a MainProfileUseCase by passing a SelfRepository to
 * ProfileUseCasesModule.provideMainProfileUseCase. get() resolves the single provider on each call
 * and delegates to the static method, which adds a null check on the module's result.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.profile.main.MainProfileUseCase;
import lib.repos.repositories.self.SelfRepository;

public final class ProfileUseCasesModule_ProvideMainProfileUseCaseFactory implements Factory<MainProfileUseCase> {
  private final ProfileUseCasesModule module;

  private final Provider<SelfRepository> selfRepositoryProvider;

  public ProfileUseCasesModule_ProvideMainProfileUseCaseFactory(ProfileUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
  }

  @Override
  public MainProfileUseCase get() {
    // Asks the provider for a fresh SelfRepository on every call. This factory keeps no
    // MainProfileUseCase between calls.
    return provideMainProfileUseCase(module, selfRepositoryProvider.get());
  }

  public static ProfileUseCasesModule_ProvideMainProfileUseCaseFactory create(
      ProfileUseCasesModule module, Provider<SelfRepository> selfRepositoryProvider) {
    return new ProfileUseCasesModule_ProvideMainProfileUseCaseFactory(module, selfRepositoryProvider);
  }

  public static MainProfileUseCase provideMainProfileUseCase(ProfileUseCasesModule module,
      SelfRepository selfRepository) {
    // Rejects a null return from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideMainProfileUseCase(selfRepository));
  }
}

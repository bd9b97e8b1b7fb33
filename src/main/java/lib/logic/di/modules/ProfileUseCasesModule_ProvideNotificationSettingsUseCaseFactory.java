/*
 * Returns a SettingsProfileUseCase built by
 * ProfileUseCasesModule.provideNotificationSettingsUseCase from a SelfRepository. get() takes one
 * repository from the stored provider and passes it through the static
 * provideNotificationSettingsUseCase, which checks that the module's result is not null.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.profile.settings.SettingsProfileUseCase;
import lib.repos.repositories.self.SelfRepository;

public final class ProfileUseCasesModule_ProvideNotificationSettingsUseCaseFactory implements Factory<SettingsProfileUseCase> {
  private final ProfileUseCasesModule module;

  private final Provider<SelfRepository> selfRepositoryProvider;

  public ProfileUseCasesModule_ProvideNotificationSettingsUseCaseFactory(
      ProfileUseCasesModule module, Provider<SelfRepository> selfRepositoryProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
  }

  @Override
  public SettingsProfileUseCase get() {
    // Each call queries the provider again and invokes the module method again. No
    // SettingsProfileUseCase is reused.
    return provideNotificationSettingsUseCase(module, selfRepositoryProvider.get());
  }

  public static ProfileUseCasesModule_ProvideNotificationSettingsUseCaseFactory create(
      ProfileUseCasesModule module, Provider<SelfRepository> selfRepositoryProvider) {
    return new ProfileUseCasesModule_ProvideNotificationSettingsUseCaseFactory(module, selfRepositoryProvider);
  }

  public static SettingsProfileUseCase provideNotificationSettingsUseCase(
      ProfileUseCasesModule module, SelfRepository selfRepository) {
    // A null result from the module causes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideNotificationSettingsUseCase(selfRepository));
  }
}

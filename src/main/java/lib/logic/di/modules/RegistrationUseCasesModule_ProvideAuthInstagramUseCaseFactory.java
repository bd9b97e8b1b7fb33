/*
 * Provides an AuthInstagramUseCase through RegistrationUseCasesModule.provideAuthInstagramUseCase,
 * using registration, self and users repositories. An instance stores the module together with one
 * provider per repository. get() resolves the three providers and forwards the instances to the
 * static provideAuthInstagramUseCase. Every get() call repeats the lookups and the module call,
 * because no result is held.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.instagram.AuthInstagramUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

public final class RegistrationUseCasesModule_ProvideAuthInstagramUseCaseFactory implements Factory<AuthInstagramUseCase> {
  /**
   * RegistrationUseCasesModule instance that performs the construction. It is kept by reference
   * for the factory's lifetime.
   */
  private final RegistrationUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public RegistrationUseCasesModule_ProvideAuthInstagramUseCaseFactory(
      RegistrationUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public AuthInstagramUseCase get() {
    // Argument order fixes the lookup order: registration, then self, then users.
    return provideAuthInstagramUseCase(module, registrationRepositoryProvider.get(), selfRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  /**
   * Static alternative to the constructor. Dependency lookup still waits until get().
   */
  public static RegistrationUseCasesModule_ProvideAuthInstagramUseCaseFactory create(
      RegistrationUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new RegistrationUseCasesModule_ProvideAuthInstagramUseCaseFactory(module, registrationRepositoryProvider, selfRepositoryProvider, usersRepositoryProvider);
  }

  public static AuthInstagramUseCase provideAuthInstagramUseCase(
      RegistrationUseCasesModule module, RegistrationRepository registrationRepository,
      SelfRepository selfRepository, UsersRepository usersRepository) {
    // Wraps the module call so that a null AuthInstagramUseCase raises a NullPointerException
    // instead of being returned.
    return Preconditions.checkNotNullFromProvides(module.provideAuthInstagramUseCase(registrationRepository, selfRepository, usersRepository));
  }
}

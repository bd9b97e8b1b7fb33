/*
 * Produces a RegistryUserUseCase through
 * RegistrationUseCasesModule.provideRegistrationUserUseCase, using the Android Application and the
 * registration, self and users repositories. The factory holds the module and four providers.
 * get() resolves all four providers and passes the values to the static
 * provideRegistrationUserUseCase. That static method can also be called directly with existing
 * instances. Nothing is cached, so every get() call reaches all four providers and the module.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.registration.registry.RegistryUserUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

public final class RegistrationUseCasesModule_ProvideRegistrationUserUseCaseFactory implements Factory<RegistryUserUseCase> {
  private final RegistrationUseCasesModule module;

  /**
   * Supplies the Application passed as the first dependency.
   */
  private final Provider<Application> appProvider;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public RegistrationUseCasesModule_ProvideRegistrationUserUseCaseFactory(
      RegistrationUseCasesModule module, Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public RegistryUserUseCase get() {
    // The lookup order follows the argument list: application, registration, self, users. There is
    // one lookup per provider per call.
    return provideRegistrationUserUseCase(module, appProvider.get(), registrationRepositoryProvider.get(), selfRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  /**
   * Static route to the same constructor. No provider is called at creation time.
   */
  public static RegistrationUseCasesModule_ProvideRegistrationUserUseCaseFactory create(
      RegistrationUseCasesModule module, Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new RegistrationUseCasesModule_ProvideRegistrationUserUseCaseFactory(module, appProvider, registrationRepositoryProvider, selfRepositoryProvider, usersRepositoryProvider);
  }

  public static RegistryUserUseCase provideRegistrationUserUseCase(
      RegistrationUseCasesModule module, Application app,
      RegistrationRepository registrationRepository, SelfRepository selfRepository,
      UsersRepository usersRepository) {
    // checkNotNullFromProvides converts a null RegistryUserUseCase from the module into a
    // NullPointerException, so get() never returns null.
    return Preconditions.checkNotNullFromProvides(module.provideRegistrationUserUseCase(app, registrationRepository, selfRepository, usersRepository));
  }
}

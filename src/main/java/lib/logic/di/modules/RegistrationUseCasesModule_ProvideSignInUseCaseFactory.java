/*
 * Delivers a SignInUseCase from RegistrationUseCasesModule.provideSignInUseCase, fed with
 * registration, self and users repositories. The instance keeps the module and three providers and
 * resolves them only inside get(). The static provideSignInUseCase performs the module call and
 * the null check for both get() and direct callers. Since no result is saved, repeated get() calls
 * repeat the whole build.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.registration.signin.SignInUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

public final class RegistrationUseCasesModule_ProvideSignInUseCaseFactory implements Factory<SignInUseCase> {
  /**
   * Module that builds the SignInUseCase. It is stored as passed in.
   */
  private final RegistrationUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public RegistrationUseCasesModule_ProvideSignInUseCaseFactory(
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
  public SignInUseCase get() {
    // The registration, self and users providers are resolved in that order, each once per call.
    return provideSignInUseCase(module, registrationRepositoryProvider.get(), selfRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  /**
   * Static equivalent of the constructor. The providers stay unresolved until get().
   */
  public static RegistrationUseCasesModule_ProvideSignInUseCaseFactory create(
      RegistrationUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new RegistrationUseCasesModule_ProvideSignInUseCaseFactory(module, registrationRepositoryProvider, selfRepositoryProvider, usersRepositoryProvider);
  }

  public static SignInUseCase provideSignInUseCase(RegistrationUseCasesModule module,
      RegistrationRepository registrationRepository, SelfRepository selfRepository,
      UsersRepository usersRepository) {
    // If the module returns null, checkNotNullFromProvides throws NullPointerException instead of
    // passing it on.
    return Preconditions.checkNotNullFromProvides(module.provideSignInUseCase(registrationRepository, selfRepository, usersRepository));
  }
}

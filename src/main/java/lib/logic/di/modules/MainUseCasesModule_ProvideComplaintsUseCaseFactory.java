/*
 * Supplies ComplaintsUseCase to Dagger: get() reads a RegistrationRepository and a UsersRepository
 * from their providers and passes them, in that order, to
 * MainUseCasesModule.provideComplaintsUseCase via the static method. That static method can be
 * called directly with ready values and still applies the null check.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.complaints.ComplaintsUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.users.UsersRepository;

public final class MainUseCasesModule_ProvideComplaintsUseCaseFactory implements Factory<ComplaintsUseCase> {
  private final MainUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public MainUseCasesModule_ProvideComplaintsUseCaseFactory(MainUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public ComplaintsUseCase get() {
    // No result is kept, so each call builds through the module again.
    return provideComplaintsUseCase(module, registrationRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideComplaintsUseCaseFactory create(
      MainUseCasesModule module, Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    // Same effect as calling the constructor.
    return new MainUseCasesModule_ProvideComplaintsUseCaseFactory(module, registrationRepositoryProvider, usersRepositoryProvider);
  }

  public static ComplaintsUseCase provideComplaintsUseCase(MainUseCasesModule instance,
      RegistrationRepository registrationRepository, UsersRepository usersRepository) {
    // A null return from the module becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideComplaintsUseCase(registrationRepository, usersRepository));
  }
}

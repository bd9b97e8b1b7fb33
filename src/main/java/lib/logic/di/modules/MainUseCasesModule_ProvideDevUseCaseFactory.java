/*
 * Supplies DevUseCase to Dagger from three repositories: registration, services and self. get()
 * asks each provider once per call, left to right, and hands the values to
 * MainUseCasesModule.provideDevUseCase through the static method, which rejects a null result. The
 * static method also works on its own with ready values, skipping the providers.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.dev.DevUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.services.ServicesRepository;

public final class MainUseCasesModule_ProvideDevUseCaseFactory implements Factory<DevUseCase> {
  private final MainUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<ServicesRepository> servicesRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  public MainUseCasesModule_ProvideDevUseCaseFactory(MainUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<ServicesRepository> servicesRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.servicesRepositoryProvider = servicesRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
  }

  @Override
  public DevUseCase get() {
    // Nothing is cached, so repeated get() calls rerun all three providers and the module method.
    return provideDevUseCase(module, registrationRepositoryProvider.get(), servicesRepositoryProvider.get(), selfRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideDevUseCaseFactory create(MainUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<ServicesRepository> servicesRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider) {
    // Does the same as the constructor.
    return new MainUseCasesModule_ProvideDevUseCaseFactory(module, registrationRepositoryProvider, servicesRepositoryProvider, selfRepositoryProvider);
  }

  public static DevUseCase provideDevUseCase(MainUseCasesModule instance,
      RegistrationRepository registrationRepository, ServicesRepository servicesRepository,
      SelfRepository selfRepository) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideDevUseCase(registrationRepository, servicesRepository, selfRepository));
  }
}

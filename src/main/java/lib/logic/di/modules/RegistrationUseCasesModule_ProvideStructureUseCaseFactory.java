/*
 * Supplies a StructureUseCase to the injection graph by passing the module an Application and a
 * RegistrationRepository taken from their providers. The static create and provideStructureUseCase
 * methods let callers build this factory, or run the module method directly, without going through
 * get().
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.structures.StructureUseCase;
import lib.repos.repositories.registration.RegistrationRepository;

public final class RegistrationUseCasesModule_ProvideStructureUseCaseFactory implements Factory<StructureUseCase> {
  private final RegistrationUseCasesModule module;

  private final Provider<Application> appProvider;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  public RegistrationUseCasesModule_ProvideStructureUseCaseFactory(
      RegistrationUseCasesModule module,
      Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
  }

  @Override
  public StructureUseCase get() {
    // Each call reads both providers again and asks the module for a new use case, and nothing is
    // cached here, so a single shared instance would need a caching wrapper such as DoubleCheck
    // around this factory.
    return provideStructureUseCase(module, appProvider.get(), registrationRepositoryProvider.get());
  }

  public static RegistrationUseCasesModule_ProvideStructureUseCaseFactory create(
      RegistrationUseCasesModule module, Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    return new RegistrationUseCasesModule_ProvideStructureUseCaseFactory(module, appProvider, registrationRepositoryProvider);
  }

  public static StructureUseCase provideStructureUseCase(RegistrationUseCasesModule instance,
      Application app, RegistrationRepository registrationRepository) {
    // If the module method returns null, this throws NullPointerException instead of letting null
    // enter the graph.
    return Preconditions.checkNotNullFromProvides(instance.provideStructureUseCase(app, registrationRepository));
  }
}

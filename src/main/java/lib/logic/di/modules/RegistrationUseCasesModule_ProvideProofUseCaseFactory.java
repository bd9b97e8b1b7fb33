/*
 * Supplies a ProofPhotoUseCase from RegistrationUseCasesModule.provideProofUseCase, which takes
 * the Android Application, registration and self repositories, and a LongPollUseCase. Four
 * providers are stored together with the module, and get() resolves all four before delegating to
 * the static provideProofUseCase. Because LongPollUseCase is a dependency, that use case must be
 * resolvable whenever get() runs. No ProofPhotoUseCase is retained, so each call builds through
 * the module again.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.logic.usecases.photo.proof.ProofPhotoUseCase;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;

public final class RegistrationUseCasesModule_ProvideProofUseCaseFactory implements Factory<ProofPhotoUseCase> {
  private final RegistrationUseCasesModule module;

  /**
   * Source of the Application instance. It is queried first on every get() call.
   */
  private final Provider<Application> appProvider;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<LongPollUseCase> longPollUseCaseProvider;

  public RegistrationUseCasesModule_ProvideProofUseCaseFactory(
      RegistrationUseCasesModule module, Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.longPollUseCaseProvider = longPollUseCaseProvider;
  }

  @Override
  public ProofPhotoUseCase get() {
    // Arguments are evaluated left to right, so the lookups run in the order application,
    // registration, self, long-poll, each once.
    return provideProofUseCase(module, appProvider.get(), registrationRepositoryProvider.get(), selfRepositoryProvider.get(), longPollUseCaseProvider.get());
  }

  /**
   * Mirrors the constructor argument for argument, and only stores the references.
   */
  public static RegistrationUseCasesModule_ProvideProofUseCaseFactory create(
      RegistrationUseCasesModule module, Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    return new RegistrationUseCasesModule_ProvideProofUseCaseFactory(module, appProvider, registrationRepositoryProvider, selfRepositoryProvider, longPollUseCaseProvider);
  }

  public static ProofPhotoUseCase provideProofUseCase(RegistrationUseCasesModule module,
      Application app, RegistrationRepository registrationRepository,
      SelfRepository selfRepository, LongPollUseCase longPollUseCase) {
    // Returns the module's ProofPhotoUseCase, or throws NullPointerException if it is null.
    return Preconditions.checkNotNullFromProvides(module.provideProofUseCase(app, registrationRepository, selfRepository, longPollUseCase));
  }
}

/*
 * Creates a CaptchaUseCase by giving a RegistrationRepository to
 * RegistrationUseCasesModule.provideCaptchaUseCase. get() resolves the single provider each time
 * it is called and passes the repository to the static provideCaptchaUseCase, which rejects a null
 * result.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.captcha.CaptchaUseCase;
import lib.repos.repositories.registration.RegistrationRepository;

public final class RegistrationUseCasesModule_ProvideCaptchaUseCaseFactory implements Factory<CaptchaUseCase> {
  private final RegistrationUseCasesModule module;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  public RegistrationUseCasesModule_ProvideCaptchaUseCaseFactory(
      RegistrationUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    this.module = module;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
  }

  @Override
  public CaptchaUseCase get() {
    // No caching happens here, so the provider and the module method both run on every call.
    return provideCaptchaUseCase(module, registrationRepositoryProvider.get());
  }

  public static RegistrationUseCasesModule_ProvideCaptchaUseCaseFactory create(
      RegistrationUseCasesModule module,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    return new RegistrationUseCasesModule_ProvideCaptchaUseCaseFactory(module, registrationRepositoryProvider);
  }

  public static CaptchaUseCase provideCaptchaUseCase(RegistrationUseCasesModule module,
      RegistrationRepository registrationRepository) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideCaptchaUseCase(registrationRepository));
  }
}

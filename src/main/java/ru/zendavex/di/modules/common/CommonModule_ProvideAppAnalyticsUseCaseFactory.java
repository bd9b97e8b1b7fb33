/*
 * Supplies an AnalyticsUseCase to Dagger. Each get() pulls an Application and a
 * RegistrationRepository from their providers and passes them to the CommonModule method. The
 * static create builds the factory from a module and two providers. The static provide method can
 * also be called directly with resolved values, and it rejects a null result.
 */
package ru.zendavex.di.modules.common;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.repos.repositories.registration.RegistrationRepository;

public final class CommonModule_ProvideAppAnalyticsUseCaseFactory implements Factory<AnalyticsUseCase> {
  private final CommonModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  public CommonModule_ProvideAppAnalyticsUseCaseFactory(CommonModule module,
      Provider<Application> applicationProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
  }

  @Override
  public AnalyticsUseCase get() {
    // Both providers are queried on every call, and nothing is cached here, so repeated get()
    // calls also reach the module method each time.
    return provideAppAnalyticsUseCase(module, applicationProvider.get(), registrationRepositoryProvider.get());
  }

  public static CommonModule_ProvideAppAnalyticsUseCaseFactory create(CommonModule module,
      Provider<Application> applicationProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    return new CommonModule_ProvideAppAnalyticsUseCaseFactory(module, applicationProvider, registrationRepositoryProvider);
  }

  public static AnalyticsUseCase provideAppAnalyticsUseCase(CommonModule instance,
      Application application, RegistrationRepository registrationRepository) {
    // A null returned by the module method makes checkNotNullFromProvides throw, so callers never
    // receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideAppAnalyticsUseCase(application, registrationRepository));
  }
}

/*
 * Supplies AnalyticsUseCase to Dagger: each get() asks its two providers for the Application and
 * the RegistrationRepository, then calls MainUseCasesModule.provideAnalyticsUseCase with them. The
 * static provideAnalyticsUseCase holds the module call and the null check, so it can be used with
 * ready values and no factory instance.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.repos.repositories.registration.RegistrationRepository;

public final class MainUseCasesModule_ProvideAnalyticsUseCaseFactory implements Factory<AnalyticsUseCase> {
  private final MainUseCasesModule module;

  private final Provider<Application> appProvider;

  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  public MainUseCasesModule_ProvideAnalyticsUseCaseFactory(MainUseCasesModule module,
      Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.registrationRepositoryProvider = registrationRepositoryProvider;
  }

  @Override
  public AnalyticsUseCase get() {
    // Nothing is cached here, so every get() fetches fresh inputs and calls the module again.
    return provideAnalyticsUseCase(module, appProvider.get(), registrationRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideAnalyticsUseCaseFactory create(MainUseCasesModule module,
      Provider<Application> appProvider,
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    return new MainUseCasesModule_ProvideAnalyticsUseCaseFactory(module, appProvider, registrationRepositoryProvider);
  }

  public static AnalyticsUseCase provideAnalyticsUseCase(MainUseCasesModule instance,
      Application app, RegistrationRepository registrationRepository) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null,
    // instead of passing null on.
    return Preconditions.checkNotNullFromProvides(instance.provideAnalyticsUseCase(app, registrationRepository));
  }
}

/*
 * Dagger factory for TrialVipViewModel, which needs an Application, a MainProfileUseCase and a
 * BillingUseCase. create stores one provider per dependency. Each get call resolves all three and
 * hands them to newInstance, which only calls the view model constructor.
 */
package ru.zendavex.ui.billing.trial;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import lib.logic.usecases.billing.BillingUseCase;
import lib.logic.usecases.profile.main.MainProfileUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TrialVipViewModel_Factory implements Factory<TrialVipViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<MainProfileUseCase> mainProfileUseCaseProvider;

  private final Provider<BillingUseCase> billingUseCaseProvider;

  public TrialVipViewModel_Factory(Provider<Application> applicationProvider,
      Provider<MainProfileUseCase> mainProfileUseCaseProvider,
      Provider<BillingUseCase> billingUseCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.mainProfileUseCaseProvider = mainProfileUseCaseProvider;
    this.billingUseCaseProvider = billingUseCaseProvider;
  }

  @Override
  public TrialVipViewModel get() {
    // The three providers are queried in constructor-argument order, and every call yields a new
    // view model.
    return newInstance(applicationProvider.get(), mainProfileUseCaseProvider.get(), billingUseCaseProvider.get());
  }

  public static TrialVipViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<MainProfileUseCase> mainProfileUseCaseProvider,
      Provider<BillingUseCase> billingUseCaseProvider) {
    return new TrialVipViewModel_Factory(applicationProvider, mainProfileUseCaseProvider, billingUseCaseProvider);
  }

  public static TrialVipViewModel newInstance(Application application,
      MainProfileUseCase mainProfileUseCase, BillingUseCase billingUseCase) {
    // Arguments must stay in the constructor's order: application, then profile use case, then
    // billing use case.
    return new TrialVipViewModel(application, mainProfileUseCase, billingUseCase);
  }
}

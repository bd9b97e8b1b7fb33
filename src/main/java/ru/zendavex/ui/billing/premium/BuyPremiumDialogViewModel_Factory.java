/*
 * Dagger factory that builds BuyPremiumDialogViewModel from an Application and a BillingUseCase.
 * The instance made by create holds one provider per dependency and resolves both on each get
 * call. It passes them to newInstance, which only calls the view model constructor.
 */
package ru.zendavex.ui.billing.premium;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import lib.logic.usecases.billing.BillingUseCase;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BuyPremiumDialogViewModel_Factory implements Factory<BuyPremiumDialogViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<BillingUseCase> billingUseCaseProvider;

  public BuyPremiumDialogViewModel_Factory(Provider<Application> applicationProvider,
      Provider<BillingUseCase> billingUseCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.billingUseCaseProvider = billingUseCaseProvider;
  }

  @Override
  public BuyPremiumDialogViewModel get() {
    // Each call queries both providers and returns a new view model, since nothing is cached in
    // this class.
    return newInstance(applicationProvider.get(), billingUseCaseProvider.get());
  }

  public static BuyPremiumDialogViewModel_Factory create(
      Provider<Application> applicationProvider, Provider<BillingUseCase> billingUseCaseProvider) {
    return new BuyPremiumDialogViewModel_Factory(applicationProvider, billingUseCaseProvider);
  }

  public static BuyPremiumDialogViewModel newInstance(Application application,
      BillingUseCase billingUseCase) {
    return new BuyPremiumDialogViewModel(application, billingUseCase);
  }
}

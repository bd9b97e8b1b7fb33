/*
 * Dagger members injector that sets the fragment's appModelFactory field. A component builds it
 * with create and one provider, then calls injectMembers on each fragment, which takes one factory
 * from the provider and assigns it through the static injectAppModelFactory helper.
 */
package ru.zendavex.ui.billing.premium;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.zendavex.di.modules.viewmodels.AppModelFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BuyPremiumDialogFragment_MembersInjector implements MembersInjector<BuyPremiumDialogFragment> {
  private final Provider<AppModelFactory> appModelFactoryProvider;

  public BuyPremiumDialogFragment_MembersInjector(Provider<AppModelFactory> appModelFactoryProvider) {
    this.appModelFactoryProvider = appModelFactoryProvider;
  }

  public static MembersInjector<BuyPremiumDialogFragment> create(
      Provider<AppModelFactory> appModelFactoryProvider) {
    return new BuyPremiumDialogFragment_MembersInjector(appModelFactoryProvider);
  }

  @Override
  public void injectMembers(BuyPremiumDialogFragment instance) {
    // Calls get on every injection, so whether fragments share one factory depends on the
    // provider's scoping.
    injectAppModelFactory(instance, appModelFactoryProvider.get());
  }

  public static void injectAppModelFactory(BuyPremiumDialogFragment instance,
      AppModelFactory appModelFactory) {
    // Plain field assignment, so the field must be visible to this package.
    instance.appModelFactory = appModelFactory;
  }
}

/*
 * Dagger members injector that sets TrialVipFragment's appModelFactory field. Each injectMembers
 * call takes one factory from the provider given to create and assigns it through the static
 * injectAppModelFactory helper.
 */
package ru.zendavex.ui.billing.trial;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.zendavex.di.modules.viewmodels.AppModelFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TrialVipFragment_MembersInjector implements MembersInjector<TrialVipFragment> {
  private final Provider<AppModelFactory> appModelFactoryProvider;

  public TrialVipFragment_MembersInjector(Provider<AppModelFactory> appModelFactoryProvider) {
    this.appModelFactoryProvider = appModelFactoryProvider;
  }

  public static MembersInjector<TrialVipFragment> create(
      Provider<AppModelFactory> appModelFactoryProvider) {
    return new TrialVipFragment_MembersInjector(appModelFactoryProvider);
  }

  @Override
  public void injectMembers(TrialVipFragment instance) {
    // Provider scoping decides whether fragments receive the same factory or a fresh one.
    injectAppModelFactory(instance, appModelFactoryProvider.get());
  }

  public static void injectAppModelFactory(TrialVipFragment instance,
      AppModelFactory appModelFactory) {
    instance.appModelFactory = appModelFactory;
  }
}

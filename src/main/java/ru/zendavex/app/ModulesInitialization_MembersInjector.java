/*
 * Fills the three use-case fields of a ModulesInitialization from Dagger Providers. create or the
 * constructor stores the providers, and injectMembers asks each one for a value and assigns it, in
 * the order init, analytics, then network state. The static inject methods each set one field
 * directly and can be called on their own. They write fields of ModulesInitialization that are not
 * private, which is why this class lives in the same package.
 */
package ru.zendavex.app;

import dagger.MembersInjector;

import javax.inject.Provider;

import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.logic.usecases.init.InitUseCase;
import lib.logic.usecases.network.NetworkStateUseCase;

public final class ModulesInitialization_MembersInjector implements MembersInjector<ModulesInitialization> {
  private final Provider<InitUseCase> initUseCaseProvider;

  private final Provider<AnalyticsUseCase> analyticsUseCaseProvider;

  private final Provider<NetworkStateUseCase> networkStateUseCaseProvider;

  public ModulesInitialization_MembersInjector(Provider<InitUseCase> initUseCaseProvider,
      Provider<AnalyticsUseCase> analyticsUseCaseProvider,
      Provider<NetworkStateUseCase> networkStateUseCaseProvider) {
    this.initUseCaseProvider = initUseCaseProvider;
    this.analyticsUseCaseProvider = analyticsUseCaseProvider;
    this.networkStateUseCaseProvider = networkStateUseCaseProvider;
  }

  public static MembersInjector<ModulesInitialization> create(
      Provider<InitUseCase> initUseCaseProvider, Provider<AnalyticsUseCase> analyticsUseCaseProvider,
      Provider<NetworkStateUseCase> networkStateUseCaseProvider) {
    return new ModulesInitialization_MembersInjector(initUseCaseProvider, analyticsUseCaseProvider, networkStateUseCaseProvider);
  }

  @Override
  public void injectMembers(ModulesInitialization instance) {
    // Each injection calls get on every provider again; whether that returns a new or a shared
    // instance depends on how the provider is scoped.
    injectInitUseCase(instance, initUseCaseProvider.get());
    injectAnalyticsUseCase(instance, analyticsUseCaseProvider.get());
    injectNetworkStateUseCase(instance, networkStateUseCaseProvider.get());
  }

  public static void injectInitUseCase(ModulesInitialization instance, InitUseCase initUseCase) {
    instance.initUseCase = initUseCase;
  }

  public static void injectAnalyticsUseCase(ModulesInitialization instance,
      AnalyticsUseCase analyticsUseCase) {
    instance.analyticsUseCase = analyticsUseCase;
  }

  public static void injectNetworkStateUseCase(ModulesInitialization instance,
      NetworkStateUseCase networkStateUseCase) {
    instance.networkStateUseCase = networkStateUseCase;
  }
}

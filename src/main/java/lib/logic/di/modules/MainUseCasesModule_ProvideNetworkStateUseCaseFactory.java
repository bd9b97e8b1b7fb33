/*
 * Supplies a NetworkStateUseCase by passing the Application from its provider to the module's
 * provideNetworkStateUseCase and checking the result for null.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.network.NetworkStateUseCase;

/**
 *  Provides factory class for [NetworkStateUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideNetworkStateUseCaseFactory implements Factory<NetworkStateUseCase> {
  private final MainUseCasesModule module;

  /**
   * Source of the Application instance, the module method's only input.
   */
  private final Provider<Application> appProvider;

  public MainUseCasesModule_ProvideNetworkStateUseCaseFactory(MainUseCasesModule module,
      Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public NetworkStateUseCase get() {
    // Looks the Application up on every call and delegates to the proxy.
    return provideNetworkStateUseCase(module, appProvider.get());
  }

  public static MainUseCasesModule_ProvideNetworkStateUseCaseFactory create(MainUseCasesModule module,
      Provider<Application> appProvider) {
    return new MainUseCasesModule_ProvideNetworkStateUseCaseFactory(module, appProvider);
  }

  /** Proxies {@link MainUseCasesModule#provideNetworkStateUseCase(Application)}. */
  public static NetworkStateUseCase provideNetworkStateUseCase(MainUseCasesModule instance, Application app) {
    // A null from the module is turned into a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(instance.provideNetworkStateUseCase(app));
  }
}

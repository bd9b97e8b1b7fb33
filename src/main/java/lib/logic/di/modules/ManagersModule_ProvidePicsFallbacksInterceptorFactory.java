/*
 * Supplies a PicsFallbacksInterceptor, built by ManagersModule's providePicsFallbacksInterceptor
 * from a Config and an AnalyticsUseCase fetched from providers at request time. get delegates to
 * the static proxy, which calls the module and null-checks what it returns.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.managers.okhttp.interceptors.PicsFallbacksInterceptor;
import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.repos.services.api.Config;

/**
 *  Provides [PicsFallbacksInterceptor]
 */
public final class ManagersModule_ProvidePicsFallbacksInterceptorFactory implements Factory<PicsFallbacksInterceptor> {
  private final ManagersModule module;

  /**
   * The Config is passed first to the module method.
   */
  private final Provider<Config> configProvider;

  /**
   * The analytics use case is passed second; the proxy names this parameter auc.
   */
  private final Provider<AnalyticsUseCase> analyticsUseCaseProvider;

  public ManagersModule_ProvidePicsFallbacksInterceptorFactory(ManagersModule module,
      Provider<Config> configProvider, Provider<AnalyticsUseCase> analyticsUseCaseProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.analyticsUseCaseProvider = analyticsUseCaseProvider;
  }

  @Override
  public PicsFallbacksInterceptor get() {
    // Resolves the config and then the analytics use case on each call.
    return providePicsFallbacksInterceptor(module, configProvider.get(), analyticsUseCaseProvider.get());
  }

  public static ManagersModule_ProvidePicsFallbacksInterceptorFactory create(ManagersModule module,
      Provider<Config> configProvider, Provider<AnalyticsUseCase> analyticsUseCaseProvider) {
    return new ManagersModule_ProvidePicsFallbacksInterceptorFactory(module, configProvider, analyticsUseCaseProvider);
  }

  /**
   * Proxies
   * {@link ManagersModule#providePicsFallbacksInterceptor(Config, AnalyticsUseCase)}.
   */
  public static PicsFallbacksInterceptor providePicsFallbacksInterceptor(ManagersModule instance, Config config, AnalyticsUseCase auc) {
    // A null interceptor from the module causes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providePicsFallbacksInterceptor(config, auc));
  }
}

/*
 * Hands out a Function0<ApiBase> made by ServicesModule.provideApi from the
 * RetrofitManager<ApiBase> that retrofitProvider supplies. Each get() fetches a manager from the
 * provider and calls the module again; no result is kept here.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import lib.repos.managers.retrofit.RetrofitManager;
import lib.repos.services.api.methods.ApiBase;

public final class ServicesModule_ProvideApiFactory implements Factory<Function0<ApiBase>> {
  private final ServicesModule module;

  private final Provider<RetrofitManager<ApiBase>> retrofitProvider;

  public ServicesModule_ProvideApiFactory(ServicesModule module,
      Provider<RetrofitManager<ApiBase>> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Function0<ApiBase> get() {
    return provideApi(module, retrofitProvider.get());
  }

  public static ServicesModule_ProvideApiFactory create(ServicesModule module,
      Provider<RetrofitManager<ApiBase>> retrofitProvider) {
    return new ServicesModule_ProvideApiFactory(module, retrofitProvider);
  }

  /**
   * The module receives the manager itself, not its provider, and the returned function is only
   * checked for null, never invoked.
   */
  public static Function0<ApiBase> provideApi(ServicesModule instance,
      RetrofitManager<ApiBase> retrofit) {
    return Preconditions.checkNotNull(
        instance.provideApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}

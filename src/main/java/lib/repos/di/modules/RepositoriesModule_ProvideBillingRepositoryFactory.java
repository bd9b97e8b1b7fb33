/*
 * Builds a BillingRepository on demand. It takes a coroutine dispatcher and a deferred ApiBase
 * supplier from its providers and hands them to RepositoriesModule.provideBillingRepository. The
 * static provideBillingRepository holds both the module call and the non-null check, so get() and
 * any caller that already has the values go through one path.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.billing.BillingRepository;
import lib.repos.services.api.methods.ApiBase;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideBillingRepositoryFactory implements Factory<BillingRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  public RepositoriesModule_ProvideBillingRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public BillingRepository get() {
    // Each get() asks both providers again and calls the module again, because this class keeps no
    // instance. Java evaluates arguments left to right, so the dispatcher is fetched before the
    // api supplier.
    return provideBillingRepository(module, dispatcherProvider.get(), apiProvider.get());
  }

  public static RepositoriesModule_ProvideBillingRepositoryFactory create(
      RepositoriesModule module, Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    return new RepositoriesModule_ProvideBillingRepositoryFactory(module, dispatcherProvider, apiProvider);
  }

  public static BillingRepository provideBillingRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api) {
    // If the module returns null, this throws NullPointerException. The Function0 is passed on
    // without being invoked.
    return Preconditions.checkNotNullFromProvides(module.provideBillingRepository(dispatcher, api));
  }
}

/*
 * Produces ServicesRepository instances. It takes a coroutine dispatcher, a deferred ApiBase
 * supplier and a ServicesPreference from providers and gives them to
 * RepositoriesModule.provideServicesRepository. Only the constructor sets state, and the four
 * stored references never change afterwards. The static provideServicesRepository does the actual
 * call and null check, so both get() and direct callers get the same behaviour.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.services.ServicesRepository;
import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.preferences.services.ServicesPreference;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideServicesRepositoryFactory implements Factory<ServicesRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  private final Provider<ServicesPreference> servicesPreferenceProvider;

  public RepositoriesModule_ProvideServicesRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<ServicesPreference> servicesPreferenceProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
    this.servicesPreferenceProvider = servicesPreferenceProvider;
  }

  @Override
  public ServicesRepository get() {
    // Every call asks each provider again, in the order dispatcher, api, preference, and builds
    // through the module again. This class does no caching.
    return provideServicesRepository(module, dispatcherProvider.get(), apiProvider.get(), servicesPreferenceProvider.get());
  }

  public static RepositoriesModule_ProvideServicesRepositoryFactory create(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<ServicesPreference> servicesPreferenceProvider) {
    return new RepositoriesModule_ProvideServicesRepositoryFactory(module, dispatcherProvider, apiProvider, servicesPreferenceProvider);
  }

  public static ServicesRepository provideServicesRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api,
      ServicesPreference servicesPreference) {
    // A null result raises NullPointerException instead of being injected. The Function0 is not
    // called by this factory.
    return Preconditions.checkNotNullFromProvides(module.provideServicesRepository(dispatcher, api, servicesPreference));
  }
}

/*
 * Builds a SelfRepository from three inputs taken from providers: a coroutine dispatcher, a
 * Function0 supplying ApiBase, and the SelfPreference store. get() resolves all three and passes
 * them to RepositoriesModule.provideSelfRepository through the static provideSelfRepository, which
 * adds the non-null check. Callers that hold resolved values can use that static method directly
 * and skip the providers.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.self.SelfRepository;
import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.preferences.self.SelfPreference;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideSelfRepositoryFactory implements Factory<SelfRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  private final Provider<SelfPreference> selfPreferenceProvider;

  public RepositoriesModule_ProvideSelfRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<SelfPreference> selfPreferenceProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
    this.selfPreferenceProvider = selfPreferenceProvider;
  }

  @Override
  public SelfRepository get() {
    // Arguments are evaluated in order: dispatcher, api supplier, then preference. Each get()
    // repeats these lookups and the module call, because this class holds no built repository.
    return provideSelfRepository(module, dispatcherProvider.get(), apiProvider.get(), selfPreferenceProvider.get());
  }

  public static RepositoriesModule_ProvideSelfRepositoryFactory create(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<SelfPreference> selfPreferenceProvider) {
    return new RepositoriesModule_ProvideSelfRepositoryFactory(module, dispatcherProvider, apiProvider, selfPreferenceProvider);
  }

  public static SelfRepository provideSelfRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api, SelfPreference selfPreference) {
    // The api supplier is forwarded without being invoked. A null from the module throws
    // NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideSelfRepository(dispatcher, api, selfPreference));
  }
}

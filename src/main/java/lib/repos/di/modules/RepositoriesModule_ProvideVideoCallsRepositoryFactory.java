/*
 * Creates a VideoCallsRepository from three provider-supplied inputs: a coroutine dispatcher, a
 * Function0 that yields ApiBase, and the SelfPreference store. get() resolves them and forwards
 * them to RepositoriesModule.provideVideoCallsRepository through the static
 * provideVideoCallsRepository, which also checks for null. That static method can be called with
 * ready values to build a repository without any providers.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.videocalls.VideoCallsRepository;
import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.preferences.self.SelfPreference;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideVideoCallsRepositoryFactory implements Factory<VideoCallsRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  private final Provider<SelfPreference> selfPreferenceProvider;

  public RepositoriesModule_ProvideVideoCallsRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<SelfPreference> selfPreferenceProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
    this.selfPreferenceProvider = selfPreferenceProvider;
  }

  @Override
  public VideoCallsRepository get() {
    // Providers are called left to right, so the dispatcher comes first and the preference last.
    // Each get() redoes these calls and the module call, because this class caches nothing.
    return provideVideoCallsRepository(module, dispatcherProvider.get(), apiProvider.get(), selfPreferenceProvider.get());
  }

  public static RepositoriesModule_ProvideVideoCallsRepositoryFactory create(
      RepositoriesModule module, Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<SelfPreference> selfPreferenceProvider) {
    return new RepositoriesModule_ProvideVideoCallsRepositoryFactory(module, dispatcherProvider, apiProvider, selfPreferenceProvider);
  }

  public static VideoCallsRepository provideVideoCallsRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api, SelfPreference selfPreference) {
    // This factory does not invoke the api supplier. A null from the module throws
    // NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideVideoCallsRepository(dispatcher, api, selfPreference));
  }
}

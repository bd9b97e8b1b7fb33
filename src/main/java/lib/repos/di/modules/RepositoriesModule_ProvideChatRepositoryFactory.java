/*
 * Creates a ChatRepository whenever get() is called. It draws a CoroutineDispatcher and a
 * Function0 that yields ApiBase from its two providers and forwards them to
 * RepositoriesModule.provideChatRepository. The static method can also be called directly with
 * values that are already resolved.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.chat.ChatRepository;
import lib.repos.services.api.methods.ApiBase;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideChatRepositoryFactory implements Factory<ChatRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  public RepositoriesModule_ProvideChatRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public ChatRepository get() {
    // Nothing is cached here, so every get() gives a fresh module call. The dispatcher provider is
    // queried before the api provider.
    return provideChatRepository(module, dispatcherProvider.get(), apiProvider.get());
  }

  public static RepositoriesModule_ProvideChatRepositoryFactory create(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    return new RepositoriesModule_ProvideChatRepositoryFactory(module, dispatcherProvider, apiProvider);
  }

  public static ChatRepository provideChatRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api) {
    // The ApiBase supplier reaches the module still unevaluated. A null result raises
    // NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(module.provideChatRepository(dispatcher, api));
  }
}

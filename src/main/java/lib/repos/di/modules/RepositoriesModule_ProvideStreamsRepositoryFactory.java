/*
 * Creates a StreamsRepository on each get(). It draws a dispatcher and a Function0 for ApiBase
 * from its providers and passes them to RepositoriesModule.provideStreamsRepository. The static
 * create and the constructor do the same thing, and neither resolves anything yet.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.streams.StreamsRepository;
import lib.repos.services.api.methods.ApiBase;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideStreamsRepositoryFactory implements Factory<StreamsRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  public RepositoriesModule_ProvideStreamsRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public StreamsRepository get() {
    // The dispatcher is obtained before the api supplier. This class keeps no instance, so both
    // providers are queried on every call.
    return provideStreamsRepository(module, dispatcherProvider.get(), apiProvider.get());
  }

  public static RepositoriesModule_ProvideStreamsRepositoryFactory create(
      RepositoriesModule module, Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    return new RepositoriesModule_ProvideStreamsRepositoryFactory(module, dispatcherProvider, apiProvider);
  }

  public static StreamsRepository provideStreamsRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api) {
    // The ApiBase supplier is handed over uninvoked. If the module yields null,
    // NullPointerException is thrown here.
    return Preconditions.checkNotNullFromProvides(module.provideStreamsRepository(dispatcher, api));
  }
}

/*
 * Supplies MeetingsRepository instances. It takes a dispatcher and a lazy ApiBase supplier from
 * its providers and passes them to RepositoriesModule.provideMeetingsRepository. The constructor
 * only stores the three references, and resolution waits until get().
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.meetings.MeetingsRepository;
import lib.repos.services.api.methods.ApiBase;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideMeetingsRepositoryFactory implements Factory<MeetingsRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  public RepositoriesModule_ProvideMeetingsRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public MeetingsRepository get() {
    // Both providers are called on every get(), dispatcher first, and the module method runs each
    // time. Any reuse of one repository has to come from the providers or the module, not from
    // this class.
    return provideMeetingsRepository(module, dispatcherProvider.get(), apiProvider.get());
  }

  public static RepositoriesModule_ProvideMeetingsRepositoryFactory create(
      RepositoriesModule module, Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider) {
    return new RepositoriesModule_ProvideMeetingsRepositoryFactory(module, dispatcherProvider, apiProvider);
  }

  public static MeetingsRepository provideMeetingsRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api) {
    // This factory never calls the Function0. A null repository from the module throws
    // NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideMeetingsRepository(dispatcher, api));
  }
}

/*
 * Builds a UsersRepository from a coroutine dispatcher, a lazily evaluated ApiBase supplier and a
 * UsersPreference store, all resolved through providers when get() runs. The values go to
 * RepositoriesModule.provideUsersRepository by way of the static provideUsersRepository, which
 * also rejects a null result. The constructor only records the four references.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.users.UsersRepository;
import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.preferences.users.UsersPreference;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideUsersRepositoryFactory implements Factory<UsersRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiProvider;

  private final Provider<UsersPreference> usersPreferenceProvider;

  public RepositoriesModule_ProvideUsersRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<UsersPreference> usersPreferenceProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiProvider = apiProvider;
    this.usersPreferenceProvider = usersPreferenceProvider;
  }

  @Override
  public UsersRepository get() {
    // Lookups happen in argument order: dispatcher, api supplier, users preference. Each get()
    // repeats them and calls the module again, since nothing is stored between calls.
    return provideUsersRepository(module, dispatcherProvider.get(), apiProvider.get(), usersPreferenceProvider.get());
  }

  public static RepositoriesModule_ProvideUsersRepositoryFactory create(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiProvider,
      Provider<UsersPreference> usersPreferenceProvider) {
    return new RepositoriesModule_ProvideUsersRepositoryFactory(module, dispatcherProvider, apiProvider, usersPreferenceProvider);
  }

  public static UsersRepository provideUsersRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> api, UsersPreference usersPreference) {
    // The Function0 reaches the module unevaluated. A null repository from the module throws
    // NullPointerException rather than being returned.
    return Preconditions.checkNotNullFromProvides(module.provideUsersRepository(dispatcher, api, usersPreference));
  }
}

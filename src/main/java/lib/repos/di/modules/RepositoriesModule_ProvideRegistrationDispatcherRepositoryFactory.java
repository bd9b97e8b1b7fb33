/*
 * Supplies the CoroutineDispatcher returned by
 * RepositoriesModule.provideRegistrationDispatcherRepository. It needs no dependency except the
 * module instance.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideRegistrationDispatcherRepositoryFactory implements Factory<CoroutineDispatcher> {
  private final RepositoriesModule module;

  public RepositoriesModule_ProvideRegistrationDispatcherRepositoryFactory(
      RepositoriesModule module) {
    this.module = module;
  }

  @Override
  public CoroutineDispatcher get() {
    return provideRegistrationDispatcherRepository(module);
  }

  public static RepositoriesModule_ProvideRegistrationDispatcherRepositoryFactory create(
      RepositoriesModule module) {
    return new RepositoriesModule_ProvideRegistrationDispatcherRepositoryFactory(module);
  }

  public static CoroutineDispatcher provideRegistrationDispatcherRepository(
      RepositoriesModule module) {
    // The module method runs again on every get(). A null dispatcher throws NullPointerException
    // instead of being injected.
    return Preconditions.checkNotNullFromProvides(module.provideRegistrationDispatcherRepository());
  }
}

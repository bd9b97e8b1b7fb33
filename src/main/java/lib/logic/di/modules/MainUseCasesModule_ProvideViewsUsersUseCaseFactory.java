/*
 * Supplies a ViewsUsersUseCase by passing a SelfRepository from its provider to the module's
 * provideViewsUsersUseCase and rejecting a null result.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.views.ViewsUsersUseCase;
import lib.repos.repositories.self.SelfRepository;

/**
 *  Provides factory class for [ViewsUsersUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideViewsUsersUseCaseFactory implements Factory<ViewsUsersUseCase> {
  private final MainUseCasesModule module;

  /**
   * Only upstream dependency; it is resolved on every get call.
   */
  private final Provider<SelfRepository> selfRepositoryProvider;

  public MainUseCasesModule_ProvideViewsUsersUseCaseFactory(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
  }

  @Override
  public ViewsUsersUseCase get() {
    // Pulls the repository and delegates to the proxy, so get and direct callers of the proxy
    // behave the same.
    return provideViewsUsersUseCase(module, selfRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideViewsUsersUseCaseFactory create(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider) {
    return new MainUseCasesModule_ProvideViewsUsersUseCaseFactory(module, selfRepositoryProvider);
  }

  /** Proxies {@link MainUseCasesModule#provideViewsUsersUseCase(SelfRepository)}. */
  public static ViewsUsersUseCase provideViewsUsersUseCase(MainUseCasesModule instance, SelfRepository selfRepository) {
    // Throws a NullPointerException on a null module result.
    return Preconditions.checkNotNullFromProvides(instance.provideViewsUsersUseCase(selfRepository));
  }
}

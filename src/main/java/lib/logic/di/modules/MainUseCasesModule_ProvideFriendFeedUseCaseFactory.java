/*
 * Builds a FriendFeedUseCase by pulling a SelfRepository and a UsersRepository from their
 * providers and handing both to the module's provideFriendFeedUseCase. Both the instance get path
 * and the static proxy end in that same module call. The result is null-checked, so a null from
 * the module fails at once instead of spreading.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.friendfeed.FriendFeedUseCase;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

/**
 *  Provides factory class for [FriendFeedUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideFriendFeedUseCaseFactory implements Factory<FriendFeedUseCase> {
  /**
   * Module whose provide method builds the use case; kept so that get can call it on every
   * request.
   */
  private final MainUseCasesModule module;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public MainUseCasesModule_ProvideFriendFeedUseCaseFactory(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public FriendFeedUseCase get() {
    // Resolves both providers on each call, self first and then users. The factory stores no
    // result, so any reuse depends on the providers and the module.
    return provideFriendFeedUseCase(module, selfRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideFriendFeedUseCaseFactory create(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new MainUseCasesModule_ProvideFriendFeedUseCaseFactory(module, selfRepositoryProvider, usersRepositoryProvider);
  }

  /** Proxies {@link MainUseCasesModule#provideFriendFeedUseCase(SelfRepository, UsersRepository)}. */
  public static FriendFeedUseCase provideFriendFeedUseCase(MainUseCasesModule instance, SelfRepository selfRepository, UsersRepository usersRepository) {
    // checkNotNullFromProvides throws a NullPointerException when the module returns null, so
    // callers of this method never receive null.
    return Preconditions.checkNotNullFromProvides(instance.provideFriendFeedUseCase(selfRepository, usersRepository));
  }
}

/*
 * Supplies a HistoryChatUseCase from a UsersRepository and a LongPollUseCase, both obtained from
 * providers and passed to the module's provideHistoryMessagingUseCase. The long-poll dependency is
 * requested as a provider, so whoever supplies that provider decides its lifetime, not this
 * factory. The result is null-checked before it is returned.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.chat.history.HistoryChatUseCase;
import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.repos.repositories.users.UsersRepository;

/**
 *  Provides factory class for [HistoryChatUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideHistoryMessagingUseCaseFactory implements Factory<HistoryChatUseCase> {
  private final MainUseCasesModule module;

  private final Provider<UsersRepository> usersRepositoryProvider;

  /**
   * Provider for the LongPollUseCase that is passed as the module's second argument; the proxy
   * method names it useCase.
   */
  private final Provider<LongPollUseCase> longPollUseCaseProvider;

  public MainUseCasesModule_ProvideHistoryMessagingUseCaseFactory(MainUseCasesModule module,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    this.module = module;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.longPollUseCaseProvider = longPollUseCaseProvider;
  }

  @Override
  public HistoryChatUseCase get() {
    // Each call asks both providers again, the users repository first and then the long-poll use
    // case.
    return provideHistoryMessagingUseCase(module, usersRepositoryProvider.get(), longPollUseCaseProvider.get());
  }

  public static MainUseCasesModule_ProvideHistoryMessagingUseCaseFactory create(MainUseCasesModule module,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    return new MainUseCasesModule_ProvideHistoryMessagingUseCaseFactory(module, usersRepositoryProvider, longPollUseCaseProvider);
  }

  /**
   * Proxies
   * {@link MainUseCasesModule#provideHistoryMessagingUseCase(UsersRepository, LongPollUseCase)}.
   */
  public static HistoryChatUseCase provideHistoryMessagingUseCase(MainUseCasesModule instance, UsersRepository usersRepository, LongPollUseCase useCase) {
    // Rejects a null from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideHistoryMessagingUseCase(usersRepository, useCase));
  }
}

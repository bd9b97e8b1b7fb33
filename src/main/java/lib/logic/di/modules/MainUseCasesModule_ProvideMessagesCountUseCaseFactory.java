/*
 * Supplies a CountUseCase, built by the module's provideMessagesCountUseCase from a SelfRepository
 * and a LongPollUseCase taken from providers. get resolves the two providers and hands off to the
 * static proxy. The proxy makes the module call and rejects a null result.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.count.CountUseCase;
import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.repos.repositories.self.SelfRepository;

/**
 *  Provides factory class for [CountUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideMessagesCountUseCaseFactory implements Factory<CountUseCase> {
  private final MainUseCasesModule module;

  private final Provider<SelfRepository> selfRepositoryProvider;

  /**
   * Provider of the LongPollUseCase, which is passed to the module under the parameter name
   * useCase.
   */
  private final Provider<LongPollUseCase> longPollUseCaseProvider;

  public MainUseCasesModule_ProvideMessagesCountUseCaseFactory(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.longPollUseCaseProvider = longPollUseCaseProvider;
  }

  @Override
  public CountUseCase get() {
    // The self repository is resolved before the long-poll use case; each call repeats both
    // lookups and calls the module again.
    return provideMessagesCountUseCase(module, selfRepositoryProvider.get(), longPollUseCaseProvider.get());
  }

  public static MainUseCasesModule_ProvideMessagesCountUseCaseFactory create(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    return new MainUseCasesModule_ProvideMessagesCountUseCaseFactory(module, selfRepositoryProvider, longPollUseCaseProvider);
  }

  /**
   * Proxies
   * {@link MainUseCasesModule#provideMessagesCountUseCase(SelfRepository, LongPollUseCase)}.
   */
  public static CountUseCase provideMessagesCountUseCase(MainUseCasesModule instance, SelfRepository selfRepository, LongPollUseCase useCase) {
    // Throws a NullPointerException if the module's method returns null, so get never yields null.
    return Preconditions.checkNotNullFromProvides(instance.provideMessagesCountUseCase(selfRepository, useCase));
  }
}

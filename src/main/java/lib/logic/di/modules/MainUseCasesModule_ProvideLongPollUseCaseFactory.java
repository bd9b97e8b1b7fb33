/*
 * Supplies a LongPollUseCase by taking a ServicesRepository from its provider and passing it to
 * the module's provideLongPollUseCase, with a null check on the result.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.repos.repositories.services.ServicesRepository;

/**
 *  Provides factory class for [LongPollUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideLongPollUseCaseFactory implements Factory<LongPollUseCase> {
  private final MainUseCasesModule module;

  /**
   * Single upstream dependency; its get is called once for each request for a LongPollUseCase.
   */
  private final Provider<ServicesRepository> repositoryProvider;

  public MainUseCasesModule_ProvideLongPollUseCaseFactory(MainUseCasesModule module,
      Provider<ServicesRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LongPollUseCase get() {
    // Fetches the repository fresh each time and delegates to the static proxy, so get and direct
    // callers of the proxy share one code path.
    return provideLongPollUseCase(module, repositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideLongPollUseCaseFactory create(MainUseCasesModule module,
      Provider<ServicesRepository> repositoryProvider) {
    return new MainUseCasesModule_ProvideLongPollUseCaseFactory(module, repositoryProvider);
  }

  /** Proxies {@link MainUseCasesModule#provideLongPollUseCase(ServicesRepository)}. */
  public static LongPollUseCase provideLongPollUseCase(MainUseCasesModule instance, ServicesRepository repository) {
    // A null result from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLongPollUseCase(repository));
  }
}

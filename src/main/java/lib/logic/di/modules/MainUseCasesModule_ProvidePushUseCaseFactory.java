/*
 * Supplies a PushUseCase from a ServicesRepository and an AppLifecycleManager, both fetched from
 * providers and passed to the module's providePushUseCase. The AppLifecycleManager is the same
 * type that ManagersModule_ProvideAppLifecycleManagerFactory supplies.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.managers.lifecycle.AppLifecycleManager;
import lib.logic.usecases.push.PushUseCase;
import lib.repos.repositories.services.ServicesRepository;

/**
 *  Provides factory class for [PushUseCase] of Main module
 */
public final class MainUseCasesModule_ProvidePushUseCaseFactory implements Factory<PushUseCase> {
  private final MainUseCasesModule module;

  private final Provider<ServicesRepository> repositoryProvider;

  /**
   * Provider for the lifecycle manager, which is passed as the module method's second argument.
   */
  private final Provider<AppLifecycleManager> appLifecycleManagerProvider;

  public MainUseCasesModule_ProvidePushUseCaseFactory(MainUseCasesModule module,
      Provider<ServicesRepository> repositoryProvider,
      Provider<AppLifecycleManager> appLifecycleManagerProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.appLifecycleManagerProvider = appLifecycleManagerProvider;
  }

  @Override
  public PushUseCase get() {
    // Resolves the repository and then the manager on every call; no instance is kept.
    return providePushUseCase(module, repositoryProvider.get(), appLifecycleManagerProvider.get());
  }

  public static MainUseCasesModule_ProvidePushUseCaseFactory create(MainUseCasesModule module,
      Provider<ServicesRepository> repositoryProvider,
      Provider<AppLifecycleManager> appLifecycleManagerProvider) {
    return new MainUseCasesModule_ProvidePushUseCaseFactory(module, repositoryProvider, appLifecycleManagerProvider);
  }

  /**
   * Proxies
   * {@link MainUseCasesModule#providePushUseCase(ServicesRepository, AppLifecycleManager)}.
   */
  public static PushUseCase providePushUseCase(MainUseCasesModule instance, ServicesRepository repository, AppLifecycleManager manager) {
    // A null returned by the module raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providePushUseCase(repository, manager));
  }
}

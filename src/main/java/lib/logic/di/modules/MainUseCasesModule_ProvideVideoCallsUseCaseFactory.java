/*
 * Supplies a VideoCallsUseCase from seven inputs: the Application, the self, users, video-call and
 * billing repositories, a LongPollUseCase and an AppLifecycleManager. Each is held as a provider
 * and resolved only when get runs, then all are passed by position to the module's
 * provideVideoCallsUseCase. The constructor, create, get and the proxy all list the dependencies
 * in the same order, which must match the module method's parameter order. The module's result
 * goes through the same null check as in the other factories.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.managers.lifecycle.AppLifecycleManager;
import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.logic.usecases.videocall.VideoCallsUseCase;
import lib.repos.repositories.billing.BillingRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;
import lib.repos.repositories.videocalls.VideoCallsRepository;

/**
 *  Provides factory class for [VideoCallsUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideVideoCallsUseCaseFactory implements Factory<VideoCallsUseCase> {
  private final MainUseCasesModule module;

  /**
   * The Application is supplied to the module first, ahead of the repositories.
   */
  private final Provider<Application> appProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<VideoCallsRepository> videoCallsRepositoryProvider;

  private final Provider<BillingRepository> billingRepositoryProvider;

  /**
   * The long-poll use case is passed sixth and, like every other input here, is requested through
   * a provider only when get runs.
   */
  private final Provider<LongPollUseCase> longPollUseCaseProvider;

  /**
   * The lifecycle manager is passed last; the proxy names it manager.
   */
  private final Provider<AppLifecycleManager> appLifecycleManagerProvider;

  public MainUseCasesModule_ProvideVideoCallsUseCaseFactory(MainUseCasesModule module,
      Provider<Application> appProvider, Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<VideoCallsRepository> videoCallsRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider,
      Provider<AppLifecycleManager> appLifecycleManagerProvider) {
    // The constructor only stores references and calls no provider, so building this factory never
    // triggers creation of any dependency.
    this.module = module;
    this.appProvider = appProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.videoCallsRepositoryProvider = videoCallsRepositoryProvider;
    this.billingRepositoryProvider = billingRepositoryProvider;
    this.longPollUseCaseProvider = longPollUseCaseProvider;
    this.appLifecycleManagerProvider = appLifecycleManagerProvider;
  }

  @Override
  public VideoCallsUseCase get() {
    // All seven providers are called in declaration order on every request, so a provider that
    // builds new objects does so once per call to get.
    return provideVideoCallsUseCase(module, appProvider.get(), selfRepositoryProvider.get(), usersRepositoryProvider.get(), videoCallsRepositoryProvider.get(), billingRepositoryProvider.get(), longPollUseCaseProvider.get(), appLifecycleManagerProvider.get());
  }

  public static MainUseCasesModule_ProvideVideoCallsUseCaseFactory create(MainUseCasesModule module,
      Provider<Application> appProvider, Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<VideoCallsRepository> videoCallsRepositoryProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider,
      Provider<AppLifecycleManager> appLifecycleManagerProvider) {
    // Forwards the seven providers unchanged to the constructor.
    return new MainUseCasesModule_ProvideVideoCallsUseCaseFactory(module, appProvider, selfRepositoryProvider, usersRepositoryProvider, videoCallsRepositoryProvider, billingRepositoryProvider, longPollUseCaseProvider, appLifecycleManagerProvider);
  }

  /**
   * Proxies
   * {@link MainUseCasesModule#provideVideoCallsUseCase(Application, SelfRepository, UsersRepository, VideoCallsRepository, BillingRepository, LongPollUseCase, AppLifecycleManager)}.
   */
  public static VideoCallsUseCase provideVideoCallsUseCase(MainUseCasesModule instance, Application app, SelfRepository selfRepository, UsersRepository usersRepository, VideoCallsRepository videoCallsRepository, BillingRepository billingRepository, LongPollUseCase longPollUseCase, AppLifecycleManager manager) {
    // A null result from the module's method causes a NullPointerException here instead of a null
    // use case.
    return Preconditions.checkNotNullFromProvides(instance.provideVideoCallsUseCase(app, selfRepository, usersRepository, videoCallsRepository, billingRepository, longPollUseCase, manager));
  }
}

/*
 * Yields a ManagerPhotoUseCase from ProfileUseCasesModule.provideMediaViewerUseCase, using the
 * Android Application, a SelfRepository and a LongPollUseCase. Alongside the repository, it needs
 * an Application and another use case, so the LongPollUseCase must itself be obtainable from its
 * provider. get() resolves all three providers and delegates to the static
 * provideMediaViewerUseCase, which null-checks the result.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.logic.usecases.photo.manager.ManagerPhotoUseCase;
import lib.repos.repositories.self.SelfRepository;

public final class ProfileUseCasesModule_ProvideMediaViewerUseCaseFactory implements Factory<ManagerPhotoUseCase> {
  private final ProfileUseCasesModule module;

  /**
   * Supplies the Android Application instance handed to the module on each get() call.
   */
  private final Provider<Application> appProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<LongPollUseCase> longPollUseCaseProvider;

  public ProfileUseCasesModule_ProvideMediaViewerUseCaseFactory(ProfileUseCasesModule module,
      Provider<Application> appProvider, Provider<SelfRepository> selfRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.longPollUseCaseProvider = longPollUseCaseProvider;
  }

  @Override
  public ManagerPhotoUseCase get() {
    // Providers are resolved left to right (application, self repository, long-poll use case),
    // each once per call.
    return provideMediaViewerUseCase(module, appProvider.get(), selfRepositoryProvider.get(), longPollUseCaseProvider.get());
  }

  public static ProfileUseCasesModule_ProvideMediaViewerUseCaseFactory create(
      ProfileUseCasesModule module, Provider<Application> appProvider,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    return new ProfileUseCasesModule_ProvideMediaViewerUseCaseFactory(module, appProvider, selfRepositoryProvider, longPollUseCaseProvider);
  }

  public static ManagerPhotoUseCase provideMediaViewerUseCase(ProfileUseCasesModule module,
      Application app, SelfRepository selfRepository, LongPollUseCase longPollUseCase) {
    // If provideMediaViewerUseCase returns null, a NullPointerException is thrown instead of
    // returning it.
    return Preconditions.checkNotNullFromProvides(module.provideMediaViewerUseCase(app, selfRepository, longPollUseCase));
  }
}

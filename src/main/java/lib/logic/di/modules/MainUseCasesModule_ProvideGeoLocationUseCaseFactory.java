/*
 * Supplies a GeoLocationUseCase by fetching the Application, a SelfRepository and a
 * UsersRepository from providers and passing them to the module's provideGeoLocationUseCase. Both
 * get and the static proxy go through that one module call. The null check there turns a null
 * module result into an immediate exception.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.location.GeoLocationUseCase;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

/**
 *  Provides factory class for [GeoLocationUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideGeoLocationUseCaseFactory implements Factory<GeoLocationUseCase> {
  private final MainUseCasesModule module;

  /**
   * Supplies the Android Application that is handed to the module as its first argument.
   */
  private final Provider<Application> appProvider;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public MainUseCasesModule_ProvideGeoLocationUseCaseFactory(MainUseCasesModule module,
      Provider<Application> appProvider, Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public GeoLocationUseCase get() {
    // Java evaluates arguments left to right, so the application, self and users providers are
    // queried in that order on each call; nothing is stored between calls.
    return provideGeoLocationUseCase(module, appProvider.get(), selfRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideGeoLocationUseCaseFactory create(MainUseCasesModule module,
      Provider<Application> appProvider, Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new MainUseCasesModule_ProvideGeoLocationUseCaseFactory(module, appProvider, selfRepositoryProvider, usersRepositoryProvider);
  }

  /**
   * Proxies
   * {@link MainUseCasesModule#provideGeoLocationUseCase(Application, SelfRepository, UsersRepository)}.
   */
  public static GeoLocationUseCase provideGeoLocationUseCase(MainUseCasesModule instance, Application application, SelfRepository selfRepository, UsersRepository usersRepository) {
    // A null result from the module method raises a NullPointerException here rather than being
    // returned to the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideGeoLocationUseCase(application, selfRepository, usersRepository));
  }
}

/*
 * Supplies InitUseCase to Dagger by reading the Application from its provider and passing it to
 * MainUseCasesModule.provideAppUseCase; the static method holds the call and the null check, so it
 * works without a factory instance.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.init.InitUseCase;

public final class MainUseCasesModule_ProvideAppUseCaseFactory implements Factory<InitUseCase> {
  private final MainUseCasesModule module;

  private final Provider<Application> appProvider;

  public MainUseCasesModule_ProvideAppUseCaseFactory(MainUseCasesModule module,
      Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public InitUseCase get() {
    // Each get() calls the module again; no result is kept.
    return provideAppUseCase(module, appProvider.get());
  }

  public static MainUseCasesModule_ProvideAppUseCaseFactory create(MainUseCasesModule module,
      Provider<Application> appProvider) {
    return new MainUseCasesModule_ProvideAppUseCaseFactory(module, appProvider);
  }

  public static InitUseCase provideAppUseCase(MainUseCasesModule instance, Application app) {
    // A null result from the module throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideAppUseCase(app));
  }
}

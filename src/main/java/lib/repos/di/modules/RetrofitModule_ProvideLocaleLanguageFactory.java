/*
 * Supplies a Function0<String> that RetrofitModule.provideLocaleLanguage builds from the
 * Application. This factory returns the function itself and never invokes it.
 */
package lib.repos.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

@SuppressWarnings("unused")
public final class RetrofitModule_ProvideLocaleLanguageFactory implements Factory<Function0<String>> {
  private final RetrofitModule module;

  private final Provider<Application> appProvider;

  public RetrofitModule_ProvideLocaleLanguageFactory(RetrofitModule module,
      Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public Function0<String> get() {
    // Each get() fetches the Application from its provider and asks the module for a function
    // again. No earlier result is reused.
    return provideLocaleLanguage(module, appProvider.get());
  }

  public static RetrofitModule_ProvideLocaleLanguageFactory create(RetrofitModule module,
      Provider<Application> appProvider) {
    return new RetrofitModule_ProvideLocaleLanguageFactory(module, appProvider);
  }

  public static Function0<String> provideLocaleLanguage(RetrofitModule module, Application app) {
    // A null function from the module throws NullPointerException rather than being returned.
    return Preconditions.checkNotNullFromProvides(module.provideLocaleLanguage(app));
  }
}

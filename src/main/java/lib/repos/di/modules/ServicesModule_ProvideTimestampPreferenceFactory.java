/*
 * Produces the TimestampStorage type that the preference factories in this package take as a
 * dependency, by passing the Application to ServicesModule.provideTimestampPreference. It needs
 * only the application provider, and each get() calls the module anew.
 */
package lib.repos.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.repos.services.preferences.timestamp.TimestampStorage;

public final class ServicesModule_ProvideTimestampPreferenceFactory implements Factory<TimestampStorage> {
  private final ServicesModule module;

  private final Provider<Application> appProvider;

  public ServicesModule_ProvideTimestampPreferenceFactory(ServicesModule module,
      Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public TimestampStorage get() {
    return provideTimestampPreference(module, appProvider.get());
  }

  public static ServicesModule_ProvideTimestampPreferenceFactory create(ServicesModule module,
      Provider<Application> appProvider) {
    return new ServicesModule_ProvideTimestampPreferenceFactory(module, appProvider);
  }

  /**
   * The module's result is null-checked; a null throws NullPointerException with the message below
   * instead of reaching the caller.
   */
  public static TimestampStorage provideTimestampPreference(ServicesModule instance,
      Application app) {
    return Preconditions.checkNotNull(
        instance.provideTimestampPreference(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Produces a ServicesPreference by handing an Application, a GsonBuilder and a TimestampStorage to
 * ServicesModule.provideServicesPreference. It follows the same pattern as the self and users
 * preference factories: get() resolves three providers in that order, then makes one module call
 * whose result is null-checked. No value is cached, so repeated get() calls repeat the module
 * call.
 */
package lib.repos.di.modules;

import android.app.Application;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.repos.services.preferences.services.ServicesPreference;
import lib.repos.services.preferences.timestamp.TimestampStorage;

public final class ServicesModule_ProvideServicesPreferenceFactory implements Factory<ServicesPreference> {
  private final ServicesModule module;

  private final Provider<Application> appProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  private final Provider<TimestampStorage> timestampStorageProvider;

  public ServicesModule_ProvideServicesPreferenceFactory(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<TimestampStorage> timestampStorageProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.timestampStorageProvider = timestampStorageProvider;
  }

  @Override
  public ServicesPreference get() {
    // Arguments are evaluated left to right, so an exception from the application provider
    // prevents the other two from being read.
    return provideServicesPreference(module, appProvider.get(), gsonBuilderProvider.get(), timestampStorageProvider.get());
  }

  public static ServicesModule_ProvideServicesPreferenceFactory create(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<TimestampStorage> timestampStorageProvider) {
    return new ServicesModule_ProvideServicesPreferenceFactory(module, appProvider, gsonBuilderProvider, timestampStorageProvider);
  }

  /**
   * A null from the module becomes a NullPointerException with the message below.
   */
  public static ServicesPreference provideServicesPreference(ServicesModule instance,
      Application app, GsonBuilder gsonBuilder, TimestampStorage timestamp) {
    return Preconditions.checkNotNull(
        instance.provideServicesPreference(app, gsonBuilder, timestamp), "Cannot return null from a non-@Nullable @Provides method");
  }
}

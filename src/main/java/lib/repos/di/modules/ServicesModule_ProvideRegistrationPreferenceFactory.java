/*
 * Produces a RegistrationPreference by passing an Application, a GsonBuilder, a Config and a
 * TimestampStorage to ServicesModule.provideRegistrationPreference. get() resolves the four
 * providers in that order and makes one module call, whose result the static helper null-checks.
 * The same type is an input to RetrofitModule_ProvideRetrofitManagerFactory, so a preference of
 * this type takes part in building the RetrofitManager.
 */
package lib.repos.di.modules;

import android.app.Application;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.repos.services.api.Config;
import lib.repos.services.preferences.registration.RegistrationPreference;
import lib.repos.services.preferences.timestamp.TimestampStorage;

public final class ServicesModule_ProvideRegistrationPreferenceFactory implements Factory<RegistrationPreference> {
  private final ServicesModule module;

  private final Provider<Application> appProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  private final Provider<Config> configProvider;

  /**
   * ServicesModule_ProvideTimestampPreferenceFactory yields this TimestampStorage type; which
   * instance arrives depends on how the provider is wired.
   */
  private final Provider<TimestampStorage> timestampStorageProvider;

  public ServicesModule_ProvideRegistrationPreferenceFactory(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<Config> configProvider, Provider<TimestampStorage> timestampStorageProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.configProvider = configProvider;
    this.timestampStorageProvider = timestampStorageProvider;
  }

  @Override
  public RegistrationPreference get() {
    // Providers are read left to right; a failure in one stops the rest and the module call.
    return provideRegistrationPreference(module, appProvider.get(), gsonBuilderProvider.get(), configProvider.get(), timestampStorageProvider.get());
  }

  public static ServicesModule_ProvideRegistrationPreferenceFactory create(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<Config> configProvider, Provider<TimestampStorage> timestampStorageProvider) {
    return new ServicesModule_ProvideRegistrationPreferenceFactory(module, appProvider, gsonBuilderProvider, configProvider, timestampStorageProvider);
  }

  /**
   * A null from the module is turned into a NullPointerException with the message below.
   */
  public static RegistrationPreference provideRegistrationPreference(ServicesModule instance,
      Application app, GsonBuilder gsonBuilder, Config config, TimestampStorage timestamp) {
    return Preconditions.checkNotNull(
        instance.provideRegistrationPreference(app, gsonBuilder, config, timestamp), "Cannot return null from a non-@Nullable @Provides method");
  }
}

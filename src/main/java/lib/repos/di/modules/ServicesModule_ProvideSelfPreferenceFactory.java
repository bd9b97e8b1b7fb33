/*
 * Produces a SelfPreference from an Application, a GsonBuilder and a TimestampStorage via
 * ServicesModule.provideSelfPreference. Unlike the registration preference, no Config is involved.
 * Each get() pulls a fresh value from every provider, calls the module once and rejects a null
 * result; nothing is stored between calls.
 */
package lib.repos.di.modules;

import android.app.Application;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.repos.services.preferences.self.SelfPreference;
import lib.repos.services.preferences.timestamp.TimestampStorage;

public final class ServicesModule_ProvideSelfPreferenceFactory implements Factory<SelfPreference> {
  private final ServicesModule module;

  private final Provider<Application> appProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  /**
   * ServicesModule_ProvideTimestampPreferenceFactory yields this TimestampStorage type; which
   * instance arrives depends on how the provider is wired.
   */
  private final Provider<TimestampStorage> timestampStorageProvider;

  public ServicesModule_ProvideSelfPreferenceFactory(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<TimestampStorage> timestampStorageProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.timestampStorageProvider = timestampStorageProvider;
  }

  @Override
  public SelfPreference get() {
    return provideSelfPreference(module, appProvider.get(), gsonBuilderProvider.get(), timestampStorageProvider.get());
  }

  public static ServicesModule_ProvideSelfPreferenceFactory create(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<TimestampStorage> timestampStorageProvider) {
    return new ServicesModule_ProvideSelfPreferenceFactory(module, appProvider, gsonBuilderProvider, timestampStorageProvider);
  }

  /**
   * Usable without a factory instance; throws NullPointerException with the message below if the
   * module returns null.
   */
  public static SelfPreference provideSelfPreference(ServicesModule instance, Application app,
      GsonBuilder gsonBuilder, TimestampStorage timestamp) {
    return Preconditions.checkNotNull(
        instance.provideSelfPreference(app, gsonBuilder, timestamp), "Cannot return null from a non-@Nullable @Provides method");
  }
}

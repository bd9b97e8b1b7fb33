/*
 * Produces a UsersPreference by passing an Application, a GsonBuilder and a TimestampStorage to
 * ServicesModule.provideUsersPreference. get() reads the three providers in that order, then makes
 * a single module call, and the static helper null-checks the result. Nothing is cached, so every
 * get() repeats both the provider reads and the module call.
 */
package lib.repos.di.modules;

import android.app.Application;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.repos.services.preferences.timestamp.TimestampStorage;
import lib.repos.services.preferences.users.UsersPreference;

public final class ServicesModule_ProvideUsersPreferenceFactory implements Factory<UsersPreference> {
  private final ServicesModule module;

  private final Provider<Application> appProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  /**
   * ServicesModule_ProvideTimestampPreferenceFactory produces this TimestampStorage type; which
   * instance arrives depends on how the provider is wired.
   */
  private final Provider<TimestampStorage> timestampStorageProvider;

  public ServicesModule_ProvideUsersPreferenceFactory(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<TimestampStorage> timestampStorageProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.timestampStorageProvider = timestampStorageProvider;
  }

  @Override
  public UsersPreference get() {
    return provideUsersPreference(module, appProvider.get(), gsonBuilderProvider.get(), timestampStorageProvider.get());
  }

  public static ServicesModule_ProvideUsersPreferenceFactory create(ServicesModule module,
      Provider<Application> appProvider, Provider<GsonBuilder> gsonBuilderProvider,
      Provider<TimestampStorage> timestampStorageProvider) {
    return new ServicesModule_ProvideUsersPreferenceFactory(module, appProvider, gsonBuilderProvider, timestampStorageProvider);
  }

  /**
   * Can be called without a factory instance; a null from the module throws NullPointerException
   * with the message below.
   */
  public static UsersPreference provideUsersPreference(ServicesModule instance, Application app,
      GsonBuilder gsonBuilder, TimestampStorage timestamp) {
    return Preconditions.checkNotNull(
        instance.provideUsersPreference(app, gsonBuilder, timestamp), "Cannot return null from a non-@Nullable @Provides method");
  }
}

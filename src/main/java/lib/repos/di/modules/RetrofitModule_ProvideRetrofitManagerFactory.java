/*
 * Builds a RetrofitManager<ApiBase> from a RetrofitModule and six providers. get() pulls one value
 * from each provider, in the order app, config, registration preference, OkHttp builder, Gson
 * builder, language function. It then passes them all to the module's provideRetrofitManager
 * through the static helper, which rejects a null result. Nothing is cached, so each get() call
 * reaches every provider and the module again.
 */
package lib.repos.di.modules;

import android.app.Application;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import lib.repos.managers.retrofit.RetrofitManager;
import lib.repos.services.api.Config;
import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.preferences.registration.RegistrationPreference;

import okhttp3.OkHttpClient;

public final class RetrofitModule_ProvideRetrofitManagerFactory implements Factory<RetrofitManager<ApiBase>> {
  private final RetrofitModule module;

  private final Provider<Application> appProvider;

  private final Provider<Config> configProvider;

  private final Provider<RegistrationPreference> preferenceProvider;

  private final Provider<OkHttpClient.Builder> okHttpBuilderProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  /**
   * Supplies a function returning a String, which the module receives as its language argument;
   * this factory passes the function itself and never invokes it.
   */
  private final Provider<Function0<String>> languageProvider;

  public RetrofitModule_ProvideRetrofitManagerFactory(RetrofitModule module,
      Provider<Application> appProvider, Provider<Config> configProvider,
      Provider<RegistrationPreference> preferenceProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider,
      Provider<GsonBuilder> gsonBuilderProvider,
      Provider<Function0<String>> languageProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.configProvider = configProvider;
    this.preferenceProvider = preferenceProvider;
    this.okHttpBuilderProvider = okHttpBuilderProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
    this.languageProvider = languageProvider;
  }

  @Override
  public RetrofitManager<ApiBase> get() {
    // Java evaluates these arguments left to right, so a provider that throws stops the later
    // providers and the module call from running.
    return provideRetrofitManager(module, appProvider.get(), configProvider.get(), preferenceProvider.get(), okHttpBuilderProvider.get(), gsonBuilderProvider.get(), languageProvider.get());
  }

  /**
   * Only stores the providers; none of them is called until get().
   */
  public static RetrofitModule_ProvideRetrofitManagerFactory create(RetrofitModule module,
      Provider<Application> appProvider, Provider<Config> configProvider,
      Provider<RegistrationPreference> preferenceProvider,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider,
      Provider<GsonBuilder> gsonBuilderProvider,
      Provider<Function0<String>> languageProvider) {
    return new RetrofitModule_ProvideRetrofitManagerFactory(module, appProvider, configProvider, preferenceProvider, okHttpBuilderProvider, gsonBuilderProvider, languageProvider);
  }

  /**
   * Static entry point that needs no factory instance; a null from the module becomes a
   * NullPointerException carrying the message below.
   */
  public static RetrofitManager<ApiBase> provideRetrofitManager(RetrofitModule instance,
      Application app, Config config, RegistrationPreference preference,
      OkHttpClient.Builder okHttpBuilder, GsonBuilder gsonBuilder, Function0<String> language) {
    return Preconditions.checkNotNull(
        instance.provideRetrofitManager(app, config, preference, okHttpBuilder, gsonBuilder, language), "Cannot return null from a non-@Nullable @Provides method");
  }
}

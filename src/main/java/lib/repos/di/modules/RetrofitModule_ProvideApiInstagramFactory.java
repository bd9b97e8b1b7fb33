/*
 * Produces the ApiInstagram service. It passes an OkHttpClient.Builder and a GsonBuilder from its
 * providers to RetrofitModule.provideApiInstagram. The static provideApiInstagram holds the module
 * call and null check for get() and for direct callers.
 */
package lib.repos.di.modules;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.repos.services.instagram.methods.ApiInstagram;

import okhttp3.OkHttpClient;

@SuppressWarnings("unused")
public final class RetrofitModule_ProvideApiInstagramFactory implements Factory<ApiInstagram> {
  private final RetrofitModule module;

  private final Provider<OkHttpClient.Builder> okHttpBuilderProvider;

  private final Provider<GsonBuilder> gsonBuilderProvider;

  public RetrofitModule_ProvideApiInstagramFactory(RetrofitModule module,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider,
      Provider<GsonBuilder> gsonBuilderProvider) {
    this.module = module;
    this.okHttpBuilderProvider = okHttpBuilderProvider;
    this.gsonBuilderProvider = gsonBuilderProvider;
  }

  @Override
  public ApiInstagram get() {
    // Both builders are fetched again on every call, the HTTP builder first. The module receives
    // builders, not built OkHttpClient or Gson instances. Nothing is cached, so each get() yields
    // a new module call.
    return provideApiInstagram(module, okHttpBuilderProvider.get(), gsonBuilderProvider.get());
  }

  public static RetrofitModule_ProvideApiInstagramFactory create(RetrofitModule module,
      Provider<OkHttpClient.Builder> okHttpBuilderProvider,
      Provider<GsonBuilder> gsonBuilderProvider) {
    return new RetrofitModule_ProvideApiInstagramFactory(module, okHttpBuilderProvider, gsonBuilderProvider);
  }

  public static ApiInstagram provideApiInstagram(RetrofitModule module,
      OkHttpClient.Builder okHttpBuilder, GsonBuilder gsonBuilder) {
    // A null service from the module raises NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(module.provideApiInstagram(okHttpBuilder, gsonBuilder));
  }
}

/*
 * Supplies an OkHttpClient.Builder by calling RetrofitModule.provideOkHttpBuilder on the held
 * module each time get() runs, with no caching here.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class RetrofitModule_ProvideOkHttpBuilderFactory implements Factory<OkHttpClient.Builder> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideOkHttpBuilderFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient.Builder get() {
    return provideOkHttpBuilder(module);
  }

  public static RetrofitModule_ProvideOkHttpBuilderFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideOkHttpBuilderFactory(module);
  }

  /**
   * Throws NullPointerException with the given message if the module returns null, so callers
   * never receive a null builder.
   */
  public static OkHttpClient.Builder provideOkHttpBuilder(RetrofitModule instance) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpBuilder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}

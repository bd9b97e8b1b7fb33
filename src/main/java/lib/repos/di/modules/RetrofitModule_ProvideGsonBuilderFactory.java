/*
 * Supplies the GsonBuilder returned by RetrofitModule.provideGsonBuilder. The module instance is
 * its only input.
 */
package lib.repos.di.modules;

import com.google.gson.GsonBuilder;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings("unused")
public final class RetrofitModule_ProvideGsonBuilderFactory implements Factory<GsonBuilder> {
  private final RetrofitModule module;

  public RetrofitModule_ProvideGsonBuilderFactory(RetrofitModule module) {
    this.module = module;
  }

  @Override
  public GsonBuilder get() {
    return provideGsonBuilder(module);
  }

  public static RetrofitModule_ProvideGsonBuilderFactory create(RetrofitModule module) {
    return new RetrofitModule_ProvideGsonBuilderFactory(module);
  }

  public static GsonBuilder provideGsonBuilder(RetrofitModule module) {
    // Each get() calls the module again. A null builder throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideGsonBuilder());
  }
}

/*
 * Builds an AppModelFactory for Dagger from a map that links ViewModel classes to their providers.
 * The map is fetched from creatorsProvider on every get(). create wraps the provider, and
 * newInstance constructs the factory directly from an already resolved map.
 */
package ru.zendavex.di.modules.viewmodels;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class AppModelFactory_Factory implements Factory<AppModelFactory> {
  private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider;

  public AppModelFactory_Factory(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    this.creatorsProvider = creatorsProvider;
  }

  @Override
  public AppModelFactory get() {
    return newInstance(creatorsProvider.get());
  }

  public static AppModelFactory_Factory create(
      Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> creatorsProvider) {
    return new AppModelFactory_Factory(creatorsProvider);
  }

  public static AppModelFactory newInstance(
      Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
    return new AppModelFactory(creators);
  }
}

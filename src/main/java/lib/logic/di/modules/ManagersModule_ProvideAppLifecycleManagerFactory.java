/*
 * Supplies an AppLifecycleManager by passing the Application from its provider to ManagersModule's
 * provideAppLifecycleManager, with a null check on the result. The push and video-call use-case
 * factories both take this manager type through their providers.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.managers.lifecycle.AppLifecycleManager;

/**
 *  Provides [AppLifecycleManager]
 */
public final class ManagersModule_ProvideAppLifecycleManagerFactory implements Factory<AppLifecycleManager> {
  private final ManagersModule module;

  /**
   * Source of the Application, the module method's only input.
   */
  private final Provider<Application> appProvider;

  public ManagersModule_ProvideAppLifecycleManagerFactory(ManagersModule module,
      Provider<Application> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public AppLifecycleManager get() {
    // Looks up the Application anew on every call; this factory keeps no manager between calls.
    return provideAppLifecycleManager(module, appProvider.get());
  }

  public static ManagersModule_ProvideAppLifecycleManagerFactory create(ManagersModule module,
      Provider<Application> appProvider) {
    return new ManagersModule_ProvideAppLifecycleManagerFactory(module, appProvider);
  }

  /** Proxies {@link ManagersModule#provideAppLifecycleManager(Application)}. */
  public static AppLifecycleManager provideAppLifecycleManager(ManagersModule instance, Application app) {
    // A null from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideAppLifecycleManager(app));
  }
}

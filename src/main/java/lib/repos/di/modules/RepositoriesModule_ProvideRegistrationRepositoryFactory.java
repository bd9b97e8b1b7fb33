/*
 * Assembles a RegistrationRepository from six dependencies: a dispatcher, a deferred ApiBase
 * supplier, an ApiInstagram client and three preference stores for registration, self and services
 * data. The constructor only keeps the seven references. get() takes one value from each provider
 * and passes them to the static provideRegistrationRepository, which calls the module and checks
 * the result for null.
 */
package lib.repos.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.instagram.methods.ApiInstagram;
import lib.repos.services.preferences.registration.RegistrationPreference;
import lib.repos.services.preferences.self.SelfPreference;
import lib.repos.services.preferences.services.ServicesPreference;

@SuppressWarnings("unused")
public final class RepositoriesModule_ProvideRegistrationRepositoryFactory implements Factory<RegistrationRepository> {
  private final RepositoriesModule module;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<Function0<ApiBase>> apiBaseProvider;

  private final Provider<ApiInstagram> apiInstagramProvider;

  private final Provider<RegistrationPreference> registrationPreferenceProvider;

  private final Provider<SelfPreference> selfPreferenceProvider;

  private final Provider<ServicesPreference> servicesPreferenceProvider;

  /**
   * The Provider parameters all have different type arguments, so passing them in the wrong order
   * fails to compile. The constructor does not check any of them for null.
   */
  public RepositoriesModule_ProvideRegistrationRepositoryFactory(RepositoriesModule module,
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiBaseProvider,
      Provider<ApiInstagram> apiInstagramProvider,
      Provider<RegistrationPreference> registrationPreferenceProvider,
      Provider<SelfPreference> selfPreferenceProvider,
      Provider<ServicesPreference> servicesPreferenceProvider) {
    this.module = module;
    this.dispatcherProvider = dispatcherProvider;
    this.apiBaseProvider = apiBaseProvider;
    this.apiInstagramProvider = apiInstagramProvider;
    this.registrationPreferenceProvider = registrationPreferenceProvider;
    this.selfPreferenceProvider = selfPreferenceProvider;
    this.servicesPreferenceProvider = servicesPreferenceProvider;
  }

  @Override
  public RegistrationRepository get() {
    // The six provider calls run left to right, from the dispatcher to the services preference,
    // and a provider that throws stops the ones after it. Nothing is cached, so each get() repeats
    // all six lookups and the module call.
    return provideRegistrationRepository(module, dispatcherProvider.get(), apiBaseProvider.get(), apiInstagramProvider.get(), registrationPreferenceProvider.get(), selfPreferenceProvider.get(), servicesPreferenceProvider.get());
  }

  public static RepositoriesModule_ProvideRegistrationRepositoryFactory create(
      RepositoriesModule module, Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<ApiBase>> apiBaseProvider,
      Provider<ApiInstagram> apiInstagramProvider,
      Provider<RegistrationPreference> registrationPreferenceProvider,
      Provider<SelfPreference> selfPreferenceProvider,
      Provider<ServicesPreference> servicesPreferenceProvider) {
    return new RepositoriesModule_ProvideRegistrationRepositoryFactory(module, dispatcherProvider, apiBaseProvider, apiInstagramProvider, registrationPreferenceProvider, selfPreferenceProvider, servicesPreferenceProvider);
  }

  public static RegistrationRepository provideRegistrationRepository(RepositoriesModule module,
      CoroutineDispatcher dispatcher, Function0<ApiBase> apiBase, ApiInstagram apiInstagram,
      RegistrationPreference registrationPreference, SelfPreference selfPreference,
      ServicesPreference servicesPreference) {
    // Arguments are passed in the order the module method declares them. apiBase stays an
    // unevaluated Function0, so this call builds no ApiBase. A null return becomes a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideRegistrationRepository(dispatcher, apiBase, apiInstagram, registrationPreference, selfPreference, servicesPreference));
  }
}

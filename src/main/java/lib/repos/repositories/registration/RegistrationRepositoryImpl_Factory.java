/*
 * Builds RegistrationRepositoryImpl for Dagger from six providers: a coroutine dispatcher, a
 * function yielding ApiBase, the Instagram API and three preference stores. create stores the
 * providers. get asks each provider for a value in constructor order and hands the values to
 * newInstance, which calls the constructor directly. The providers are fixed at construction, and
 * every get call builds a fresh repository rather than returning a cached one.
 */
package lib.repos.repositories.registration;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.instagram.methods.ApiInstagram;
import lib.repos.services.preferences.registration.RegistrationPreference;
import lib.repos.services.preferences.self.SelfPreference;
import lib.repos.services.preferences.services.ServicesPreference;

public final class RegistrationRepositoryImpl_Factory implements Factory<RegistrationRepositoryImpl> {
  /**
   * Each provider is held unchanged for the factory's lifetime and is queried again on every get
   * call.
   */
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  /**
   * This provider yields the Function0 itself, which is passed through without being called, so no
   * ApiBase is produced here.
   */
  private final Provider<Function0<? extends ApiBase>> apiBaseProvider;

  private final Provider<ApiInstagram> apiInstagramProvider;

  private final Provider<RegistrationPreference> registrationPreferenceProvider;

  private final Provider<SelfPreference> selfPreferenceProvider;

  private final Provider<ServicesPreference> servicesPreferenceProvider;

  public RegistrationRepositoryImpl_Factory(Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<? extends ApiBase>> apiBaseProvider,
      Provider<ApiInstagram> apiInstagramProvider,
      Provider<RegistrationPreference> registrationPreferenceProvider,
      Provider<SelfPreference> selfPreferenceProvider,
      Provider<ServicesPreference> servicesPreferenceProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.apiBaseProvider = apiBaseProvider;
    this.apiInstagramProvider = apiInstagramProvider;
    this.registrationPreferenceProvider = registrationPreferenceProvider;
    this.selfPreferenceProvider = selfPreferenceProvider;
    this.servicesPreferenceProvider = servicesPreferenceProvider;
  }

  @Override
  public RegistrationRepositoryImpl get() {
    // The six values are fetched left to right in constructor parameter order, so this is also the
    // order in which the providers are asked.
    return newInstance(dispatcherProvider.get(), apiBaseProvider.get(), apiInstagramProvider.get(), registrationPreferenceProvider.get(), selfPreferenceProvider.get(), servicesPreferenceProvider.get());
  }

  public static RegistrationRepositoryImpl_Factory create(
      Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<Function0<? extends ApiBase>> apiBaseProvider, Provider<ApiInstagram> apiInstagramProvider,
      Provider<RegistrationPreference> registrationPreferenceProvider,
      Provider<SelfPreference> selfPreferenceProvider,
      Provider<ServicesPreference> servicesPreferenceProvider) {
    // Static creation path taking the providers in the same order as the constructor.
    return new RegistrationRepositoryImpl_Factory(dispatcherProvider, apiBaseProvider, apiInstagramProvider, registrationPreferenceProvider, selfPreferenceProvider, servicesPreferenceProvider);
  }

  public static RegistrationRepositoryImpl newInstance(
      CoroutineDispatcher dispatcher,
      Function0<? extends ApiBase> apiBase, ApiInstagram apiInstagram,
      RegistrationPreference registrationPreference,
      SelfPreference selfPreference,
      ServicesPreference servicesPreference) {
    // Builds the repository without any provider, for callers that already hold all six
    // dependencies.
    return new RegistrationRepositoryImpl(dispatcher, apiBase, apiInstagram, registrationPreference, selfPreference, servicesPreference);
  }
}

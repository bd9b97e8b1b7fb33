/*
 * Dagger members injector that fills the registrationRepository field of an AccountService. The
 * constructor or create stores a provider, and injectMembers asks it for a repository on each call
 * and hands it to the static setter. The setter writes the field directly, so that field cannot be
 * private.
 */
package ru.zendavex.backend;

import dagger.MembersInjector;

import javax.inject.Provider;

import lib.repos.repositories.registration.RegistrationRepository;

public final class AccountService_MembersInjector implements MembersInjector<AccountService> {
  private final Provider<RegistrationRepository> registrationRepositoryProvider;

  public AccountService_MembersInjector(
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    this.registrationRepositoryProvider = registrationRepositoryProvider;
  }

  public static MembersInjector<AccountService> create(
      Provider<RegistrationRepository> registrationRepositoryProvider) {
    return new AccountService_MembersInjector(registrationRepositoryProvider);
  }

  @Override
  public void injectMembers(AccountService instance) {
    // The provider is queried once per injectMembers call, so each injected instance gets whatever
    // that provider's get returns at that moment.
    injectRegistrationRepository(instance, registrationRepositoryProvider.get());
  }

  public static void injectRegistrationRepository(
      AccountService instance, RegistrationRepository registrationRepository) {
    instance.registrationRepository = registrationRepository;
  }
}

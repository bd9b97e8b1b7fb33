/*
 * Supplies a SearchMeetingsUseCase by drawing a SelfRepository, a UsersRepository and a
 * MeetingsRepository from providers and passing them, in that order, to the module's
 * provideSearchMeetingsUseCase. The constructor and create take the same four arguments in the
 * same order. The three repository types all differ, so a mismatch in order would fail to compile
 * rather than silently swap them.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.meetings.search.SearchMeetingsUseCase;
import lib.repos.repositories.meetings.MeetingsRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

/**
 *  Provides factory class for [SearchMeetingsUseCase] of Main module
 */
public final class MainUseCasesModule_ProvideSearchMeetingsUseCaseFactory implements Factory<SearchMeetingsUseCase> {
  private final MainUseCasesModule module;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  /**
   * Provider of the MeetingsRepository, the last argument to the module method.
   */
  private final Provider<MeetingsRepository> meetingsRepositoryProvider;

  public MainUseCasesModule_ProvideSearchMeetingsUseCaseFactory(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<MeetingsRepository> meetingsRepositoryProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.meetingsRepositoryProvider = meetingsRepositoryProvider;
  }

  @Override
  public SearchMeetingsUseCase get() {
    // Queries the self, users and meetings providers in that order each time and delegates to the
    // proxy.
    return provideSearchMeetingsUseCase(module, selfRepositoryProvider.get(), usersRepositoryProvider.get(), meetingsRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideSearchMeetingsUseCaseFactory create(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<MeetingsRepository> meetingsRepositoryProvider) {
    return new MainUseCasesModule_ProvideSearchMeetingsUseCaseFactory(module, selfRepositoryProvider, usersRepositoryProvider, meetingsRepositoryProvider);
  }

  /** Proxies {@link MainUseCasesModule#provideSearchMeetingsUseCase(SelfRepository, UsersRepository, MeetingsRepository)}. */
  public static SearchMeetingsUseCase provideSearchMeetingsUseCase(MainUseCasesModule instance, SelfRepository selfRepository, UsersRepository usersRepository, MeetingsRepository meetingsRepository) {
    // Converts a null module result into a NullPointerException, so every SearchMeetingsUseCase
    // returned is non-null.
    return Preconditions.checkNotNullFromProvides(instance.provideSearchMeetingsUseCase(selfRepository, usersRepository, meetingsRepository));
  }
}

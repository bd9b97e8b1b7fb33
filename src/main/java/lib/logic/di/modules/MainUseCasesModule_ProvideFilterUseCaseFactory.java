/*
 * Supplies SearchRequestEditorUseCase to Dagger through the module method provideFilterUseCase:
 * get() reads a SelfRepository and then a UsersRepository and passes both to it via the static
 * method, which also rejects a null result. The static method works with ready values, without a
 * factory instance.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.search.SearchRequestEditorUseCase;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.users.UsersRepository;

public final class MainUseCasesModule_ProvideFilterUseCaseFactory implements Factory<SearchRequestEditorUseCase> {
  private final MainUseCasesModule module;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  public MainUseCasesModule_ProvideFilterUseCaseFactory(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public SearchRequestEditorUseCase get() {
    // The module method is named provideFilterUseCase but yields a SearchRequestEditorUseCase, the
    // type this factory binds; nothing is cached between calls.
    return provideFilterUseCase(module, selfRepositoryProvider.get(), usersRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideFilterUseCaseFactory create(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new MainUseCasesModule_ProvideFilterUseCaseFactory(module, selfRepositoryProvider, usersRepositoryProvider);
  }

  public static SearchRequestEditorUseCase provideFilterUseCase(MainUseCasesModule instance,
      SelfRepository selfRepository, UsersRepository usersRepository) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideFilterUseCase(selfRepository, usersRepository));
  }
}

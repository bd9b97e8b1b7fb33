/*
 * Supplies a BlockedUserCase by passing a UsersRepository from its provider to
 * ProfileUseCasesModule's provideBlocksUseCase and rejecting a null result.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.blocked.BlockedUserCase;
import lib.repos.repositories.users.UsersRepository;

/**
 *  Provides factory class for [BlockedUserCase] of Profile module
 */
public final class ProfileUseCasesModule_ProvideBlocksUseCaseFactory implements Factory<BlockedUserCase> {
  /**
   * ProfileUseCasesModule instance, a different module type from the MainUseCasesModule and
   * ManagersModule used by the factories above.
   */
  private final ProfileUseCasesModule module;

  /**
   * Single dependency, resolved each time get runs.
   */
  private final Provider<UsersRepository> usersRepositoryProvider;

  public ProfileUseCasesModule_ProvideBlocksUseCaseFactory(ProfileUseCasesModule module,
      Provider<UsersRepository> usersRepositoryProvider) {
    this.module = module;
    this.usersRepositoryProvider = usersRepositoryProvider;
  }

  @Override
  public BlockedUserCase get() {
    // Fetches the repository and delegates to the proxy.
    return provideBlocksUseCase(module, usersRepositoryProvider.get());
  }

  public static ProfileUseCasesModule_ProvideBlocksUseCaseFactory create(ProfileUseCasesModule module,
      Provider<UsersRepository> usersRepositoryProvider) {
    return new ProfileUseCasesModule_ProvideBlocksUseCaseFactory(module, usersRepositoryProvider);
  }

  /** Proxies {@link ProfileUseCasesModule#provideBlocksUseCase(UsersRepository)}. */
  public static BlockedUserCase provideBlocksUseCase(ProfileUseCasesModule instance, UsersRepository usersRepository) {
    // Turns a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBlocksUseCase(usersRepository));
  }
}

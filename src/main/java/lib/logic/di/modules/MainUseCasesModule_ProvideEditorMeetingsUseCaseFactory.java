/*
 * Supplies EditorMeetingsUseCase to Dagger: get() reads a SelfRepository and then a
 * MeetingsRepository from their providers and passes both to
 * MainUseCasesModule.provideEditorMeetingsUseCase via the static method. The static method holds
 * the module call and the null check, so it can be used with ready values and no factory.
 */
package lib.logic.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.meetings.editor.EditorMeetingsUseCase;
import lib.repos.repositories.meetings.MeetingsRepository;
import lib.repos.repositories.self.SelfRepository;

public final class MainUseCasesModule_ProvideEditorMeetingsUseCaseFactory implements Factory<EditorMeetingsUseCase> {
  private final MainUseCasesModule module;

  private final Provider<SelfRepository> selfRepositoryProvider;

  private final Provider<MeetingsRepository> meetingsRepositoryProvider;

  public MainUseCasesModule_ProvideEditorMeetingsUseCaseFactory(MainUseCasesModule module,
      Provider<SelfRepository> selfRepositoryProvider,
      Provider<MeetingsRepository> meetingsRepositoryProvider) {
    this.module = module;
    this.selfRepositoryProvider = selfRepositoryProvider;
    this.meetingsRepositoryProvider = meetingsRepositoryProvider;
  }

  @Override
  public EditorMeetingsUseCase get() {
    // Each call fetches both inputs again and calls the module again; no instance is kept.
    return provideEditorMeetingsUseCase(module, selfRepositoryProvider.get(), meetingsRepositoryProvider.get());
  }

  public static MainUseCasesModule_ProvideEditorMeetingsUseCaseFactory create(
      MainUseCasesModule module, Provider<SelfRepository> selfRepositoryProvider,
      Provider<MeetingsRepository> meetingsRepositoryProvider) {
    return new MainUseCasesModule_ProvideEditorMeetingsUseCaseFactory(module, selfRepositoryProvider, meetingsRepositoryProvider);
  }

  public static EditorMeetingsUseCase provideEditorMeetingsUseCase(MainUseCasesModule instance,
      SelfRepository selfRepository, MeetingsRepository meetingsRepository) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideEditorMeetingsUseCase(selfRepository, meetingsRepository));
  }
}

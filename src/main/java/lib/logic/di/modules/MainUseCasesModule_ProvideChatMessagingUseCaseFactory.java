/*
 * Supplies MessagingChatUseCase to Dagger from five inputs: the Application, the users, chat and
 * meetings repositories, and a LongPollUseCase. get() pulls each value from its provider and
 * passes them to MainUseCasesModule.provideChatMessagingUseCase by way of the static method, which
 * also rejects a null result. The fields are final and set only in the constructor, so one factory
 * always reads from the same providers.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lib.logic.usecases.chat.messaging.MessagingChatUseCase;
import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.repos.repositories.chat.ChatRepository;
import lib.repos.repositories.meetings.MeetingsRepository;
import lib.repos.repositories.users.UsersRepository;

public final class MainUseCasesModule_ProvideChatMessagingUseCaseFactory implements Factory<MessagingChatUseCase> {
  private final MainUseCasesModule module;

  private final Provider<Application> appProvider;

  private final Provider<UsersRepository> usersRepositoryProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<MeetingsRepository> meetingsRepositoryProvider;

  private final Provider<LongPollUseCase> longPollUseCaseProvider;

  public MainUseCasesModule_ProvideChatMessagingUseCaseFactory(MainUseCasesModule module,
      Provider<Application> appProvider, Provider<UsersRepository> usersRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<MeetingsRepository> meetingsRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.usersRepositoryProvider = usersRepositoryProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.meetingsRepositoryProvider = meetingsRepositoryProvider;
    this.longPollUseCaseProvider = longPollUseCaseProvider;
  }

  @Override
  public MessagingChatUseCase get() {
    // Arguments are evaluated left to right, so the providers are called in declaration order;
    // each get() repeats all five calls and the module call, keeping nothing.
    return provideChatMessagingUseCase(module, appProvider.get(), usersRepositoryProvider.get(), chatRepositoryProvider.get(), meetingsRepositoryProvider.get(), longPollUseCaseProvider.get());
  }

  public static MainUseCasesModule_ProvideChatMessagingUseCaseFactory create(
      MainUseCasesModule module, Provider<Application> appProvider,
      Provider<UsersRepository> usersRepositoryProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<MeetingsRepository> meetingsRepositoryProvider,
      Provider<LongPollUseCase> longPollUseCaseProvider) {
    // Builds the factory from the module and providers; it does no more than the constructor.
    return new MainUseCasesModule_ProvideChatMessagingUseCaseFactory(module, appProvider, usersRepositoryProvider, chatRepositoryProvider, meetingsRepositoryProvider, longPollUseCaseProvider);
  }

  public static MessagingChatUseCase provideChatMessagingUseCase(MainUseCasesModule instance,
      Application app, UsersRepository usersRepository, ChatRepository chatRepository,
      MeetingsRepository meetingsRepository, LongPollUseCase longPollUseCase) {
    // Throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideChatMessagingUseCase(app, usersRepository, chatRepository, meetingsRepository, longPollUseCase));
  }
}

/*
 * Supplies most of the logic layer's use cases to LogicComponent, building each from repositories
 * exposed by ReposComponent, the bound Application and pay models, and other use cases. Methods
 * marked @LogicScope yield one instance per component, cached after the first request; unmarked
 * methods construct a new object on every injection or provision call. Every use case here that
 * takes a dispatcher gets Dispatchers.IO. The shared LongPollUseCase feeds the chat, count and
 * video-call use cases, and AnalyticsUseCase feeds billing, so these scoped objects link instances
 * that are otherwise separate.
 */
package lib.logic.di.modules

import android.app.Application
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import kotlinx.coroutines.Dispatchers
import lib.logic.di.LogicScope
import lib.logic.managers.lifecycle.AppLifecycleManager
import lib.logic.usecases.analytics.AnalyticsUseCase
import lib.logic.usecases.analytics.AnalyticsUseCaseImpl
import lib.logic.usecases.billing.BillingPayModel
import lib.logic.usecases.billing.BillingUseCase
import lib.logic.usecases.billing.BillingUseCaseImpl
import lib.logic.usecases.chat.history.HistoryChatUseCase
import lib.logic.usecases.chat.history.HistoryChatUseCaseImpl
import lib.logic.usecases.chat.messaging.MessagingChatUseCase
import lib.logic.usecases.chat.messaging.MessagingChatUseCaseImpl
import lib.logic.usecases.complaints.ComplaintsUseCase
import lib.logic.usecases.complaints.ComplaintsUseCaseImpl
import lib.logic.usecases.count.CountUseCase
import lib.logic.usecases.count.CountUseCaseImpl
import lib.logic.usecases.dev.DevUseCase
import lib.logic.usecases.dev.DevUseCaseImpl
import lib.logic.usecases.friendfeed.FriendFeedUseCase
import lib.logic.usecases.friendfeed.FriendFeedUseCaseImpl
import lib.logic.usecases.init.InitUseCase
import lib.logic.usecases.init.InitUseCaseImpl
import lib.logic.usecases.location.GeoLocationUseCase
import lib.logic.usecases.location.GeoLocationUseCaseImpl
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.logic.usecases.longpoll.LongPollUseCaseImpl
import lib.logic.usecases.meetings.editor.EditorMeetingsUseCase
import lib.logic.usecases.meetings.editor.EditorMeetingsUseCaseImpl
import lib.logic.usecases.meetings.search.SearchMeetingsUseCase
import lib.logic.usecases.meetings.search.SearchMeetingsUseCaseImpl
import lib.logic.usecases.network.NetworkStateUseCase
import lib.logic.usecases.network.NetworkStateUseCaseImpl
import lib.logic.usecases.push.PushUseCase
import lib.logic.usecases.push.PushUseCaseImpl
import lib.logic.usecases.search.SearchRequestEditorUseCase
import lib.logic.usecases.search.SearchRequestEditorUseCaseImpl
import lib.logic.usecases.videocall.VideoCallsUseCase
import lib.logic.usecases.videocall.VideoCallsUseCaseImpl
import lib.logic.usecases.views.ViewsUsersUseCase
import lib.logic.usecases.views.ViewsUsersUseCaseImpl
import lib.repos.repositories.billing.BillingRepository
import lib.repos.repositories.chat.ChatRepository
import lib.repos.repositories.meetings.MeetingsRepository
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.repositories.self.SelfRepository
import lib.repos.repositories.services.ServicesRepository
import lib.repos.repositories.users.UsersRepository
import lib.repos.repositories.videocalls.VideoCallsRepository

@Module
class MainUseCasesModule {

    /**
     * Scoped, so chat history, messaging, counts and video calls all receive this same long-poll
     * instance, and the Gson created here lives as long as that instance does.
     */
    @Provides
    @LogicScope
    fun provideLongPollUseCase(repository: ServicesRepository): LongPollUseCase {
        return LongPollUseCaseImpl(Dispatchers.IO, repository, Gson())
    }

    /**
     * Scoped to one push use case per component; AppLifecycleManager is resolved by Dagger from
     * elsewhere in the component's graph.
     */
    @Provides
    @LogicScope
    fun providePushUseCase(
        repository: ServicesRepository,
        appLifecycleManager: AppLifecycleManager
    ): PushUseCase {
        return PushUseCaseImpl(Dispatchers.IO, repository, appLifecycleManager)
    }

    /**
     * Has no scope, so each request builds a new editor; it depends only on repositories and
     * shares no use-case state.
     */
    @Provides
    fun provideFilterUseCase(
        selfRepository: SelfRepository,
        repository: UsersRepository,
    ): SearchRequestEditorUseCase {
        return SearchRequestEditorUseCaseImpl(Dispatchers.IO, selfRepository, repository)
    }

    @Provides
    fun provideGeoLocationUseCase(
        app: Application,
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
    ): GeoLocationUseCase {
        return GeoLocationUseCaseImpl(app, Dispatchers.IO, selfRepository, usersRepository)
    }

    /**
     * The method name differs from the HistoryChatUseCase type it binds, and Dagger goes by the
     * type. Each request gets a new instance fed the scoped long-poll object.
     */
    @Provides
    fun provideHistoryMessagingUseCase(
        usersRepository: UsersRepository,
        longPollUseCase: LongPollUseCase,
    ): HistoryChatUseCase {
        return HistoryChatUseCaseImpl(Dispatchers.IO, usersRepository, longPollUseCase)
    }

    /**
     * Has no scope, but it combines three repositories with the shared long-poll object, so
     * separate messaging instances all depend on the same LongPollUseCase.
     */
    @Provides
    fun provideChatMessagingUseCase(
        app: Application,
        usersRepository: UsersRepository,
        chatRepository: ChatRepository,
        meetingsRepository: MeetingsRepository,
        longPollUseCase: LongPollUseCase,
    ): MessagingChatUseCase {
        return MessagingChatUseCaseImpl(
            app,
            Dispatchers.IO,
            usersRepository,
            chatRepository,
            meetingsRepository,
            longPollUseCase
        )
    }

    @Provides
    fun provideViewsUsersUseCase(
        selfRepository: SelfRepository,
    ): ViewsUsersUseCase {
        return ViewsUsersUseCaseImpl(Dispatchers.IO, selfRepository)
    }

    @Provides
    fun provideComplaintsUseCase(
        registrationRepository: RegistrationRepository,
        usersRepository: UsersRepository,
    ): ComplaintsUseCase {
        return ComplaintsUseCaseImpl(Dispatchers.IO, registrationRepository, usersRepository)
    }

    /**
     * AnalyticsUseCase is not listed in ProvidersUseCases, so other code reaches it through
     * dependent bindings such as billing below rather than from the component directly.
     * FirebaseAnalytics.getInstance returns the app's analytics object.
     */
    @Provides
    @LogicScope
    fun provideAnalyticsUseCase(
        app: Application,
        registrationRepository: RegistrationRepository,
    ): AnalyticsUseCase {
        return AnalyticsUseCaseImpl(
            app,
            Dispatchers.IO,
            FirebaseAnalytics.getInstance(app),
            registrationRepository
        )
    }

    /**
     * Binds InitUseCase despite the method name; it is scoped, so one InitUseCaseImpl serves the
     * whole component.
     */
    @Provides
    @LogicScope
    fun provideAppUseCase(
        app: Application,
    ): InitUseCase {
        return InitUseCaseImpl(app)
    }

    /**
     * The parameter order differs from the constructor order: the constructor receives the
     * registration repository first, then the self repository, then the services repository, so
     * keep that order when editing.
     */
    @Provides
    @LogicScope
    fun provideDevUseCase(
        registrationRepository: RegistrationRepository,
        servicesRepository: ServicesRepository,
        selfRepository: SelfRepository,
    ): DevUseCase {
        return DevUseCaseImpl(
            Dispatchers.IO, registrationRepository, selfRepository, servicesRepository
        )
    }

    /**
     * Has no scope; every new instance reuses the component's single long-poll use case and the
     * same AppLifecycleManager binding.
     */
    @Provides
    fun provideVideoCallsUseCase(
        app: Application,
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
        videoCallsRepository: VideoCallsRepository,
        billingRepository: BillingRepository,
        longPollUseCase: LongPollUseCase,
        appLifecycleManager: AppLifecycleManager,
    ): VideoCallsUseCase {
        return VideoCallsUseCaseImpl(
            app,
            Dispatchers.IO,
            selfRepository,
            usersRepository,
            videoCallsRepository,
            billingRepository,
            longPollUseCase,
            appLifecycleManager
        )
    }

    /**
     * A new instance is built on each request, but every count instance depends on the one scoped
     * long-poll use case.
     */
    @Provides
    fun provideMessagesCountUseCase(
        selfRepository: SelfRepository,
        longPollUseCase: LongPollUseCase,
    ): CountUseCase {
        return CountUseCaseImpl(Dispatchers.IO, selfRepository, longPollUseCase)
    }

    @Provides
    @LogicScope
    fun provideBillingUseCase(
        app: Application,
        billingRepository: BillingRepository,
        payModels: List<BillingPayModel>,
        analyticsUseCase: AnalyticsUseCase,
    ): BillingUseCase {
        return BillingUseCaseImpl(
            app,
            Dispatchers.IO,
            billingRepository,
            payModels,
            analyticsUseCase
        )
    }

    /**
     * One network-state use case per component, built from the Application alone with no
     * dispatcher.
     */
    @Provides
    @LogicScope
    fun provideNetworkStateUseCase(
        app: Application,
    ): NetworkStateUseCase {
        return NetworkStateUseCaseImpl(app)
    }

    /**
     * Has no scope; each request builds a new search use case over three repositories.
     */
    @Provides
    fun provideSearchMeetingsUseCase(
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
        meetingsRepository: MeetingsRepository,
    ): SearchMeetingsUseCase {
        return SearchMeetingsUseCaseImpl(
            Dispatchers.IO,
            selfRepository,
            usersRepository,
            meetingsRepository
        )
    }

    /**
     * Has no scope; builds a new editor over the self and meetings repositories.
     */
    @Provides
    fun provideEditorMeetingsUseCase(
        selfRepository: SelfRepository,
        meetingsRepository: MeetingsRepository,
    ): EditorMeetingsUseCase {
        return EditorMeetingsUseCaseImpl(
            Dispatchers.IO,
            selfRepository,
            meetingsRepository
        )
    }

    /**
     * Has no scope; each request gets a fresh friend feed use case that depends on no shared use
     * case.
     */
    @Provides
    fun provideFriendFeedUseCase(
        selfRepository: SelfRepository,
        usersRepository: UsersRepository,
    ): FriendFeedUseCase {
        return FriendFeedUseCaseImpl(
            Dispatchers.IO,
            selfRepository,
            usersRepository
        )
    }
}

/*
 * Lists the use-case provision methods that LogicComponent inherits, so Dagger generates each one
 * from its graph. Dagger picks each binding by return type alone, so a method's name need not
 * match either the type or the module method that provides it. Whether a call returns a shared or
 * a fresh object depends on the scope of that binding, not on this interface.
 */
package lib.logic.di

import lib.logic.usecases.billing.BillingUseCase
import lib.logic.usecases.blocked.BlockedUserCase
import lib.logic.usecases.captcha.CaptchaUseCase
import lib.logic.usecases.chat.history.HistoryChatUseCase
import lib.logic.usecases.chat.messaging.MessagingChatUseCase
import lib.logic.usecases.complaints.ComplaintsUseCase
import lib.logic.usecases.count.CountUseCase
import lib.logic.usecases.dev.DevUseCase
import lib.logic.usecases.friendfeed.FriendFeedUseCase
import lib.logic.usecases.init.InitUseCase
import lib.logic.usecases.instagram.AuthInstagramUseCase
import lib.logic.usecases.language.LanguagesUseCase
import lib.logic.usecases.location.GeoLocationUseCase
import lib.logic.usecases.longpoll.LongPollUseCase
import lib.logic.usecases.meetings.editor.EditorMeetingsUseCase
import lib.logic.usecases.meetings.search.SearchMeetingsUseCase
import lib.logic.usecases.network.NetworkStateUseCase
import lib.logic.usecases.photo.manager.ManagerPhotoUseCase
import lib.logic.usecases.photo.proof.ProofPhotoUseCase
import lib.logic.usecases.profile.main.MainProfileUseCase
import lib.logic.usecases.profile.me.MeProfileUseCase
import lib.logic.usecases.profile.privacy.PrivacyProfileUseCase
import lib.logic.usecases.profile.settings.SettingsProfileUseCase
import lib.logic.usecases.push.PushUseCase
import lib.logic.usecases.registration.registry.RegistryUserUseCase
import lib.logic.usecases.registration.signin.SignInUseCase
import lib.logic.usecases.search.SearchRequestEditorUseCase
import lib.logic.usecases.structures.StructureUseCase
import lib.logic.usecases.tags.TagsUseCase
import lib.logic.usecases.videocall.VideoCallsUseCase
import lib.logic.usecases.views.ViewsUsersUseCase

interface ProvidersUseCases {
    fun provideAuthInstagramUseCase(): AuthInstagramUseCase
    fun provideRegistrationUserUseCase(): RegistryUserUseCase
    fun provideSignInUseCase(): SignInUseCase
    fun provideLongPollUseCase(): LongPollUseCase
    fun providePushUseCase(): PushUseCase
    /**
     * Returns SearchRequestEditorUseCase; the main module binds it without a scope, so every call
     * builds a new instance.
     */
    fun provideFilterUseCase(): SearchRequestEditorUseCase
    fun provideGeoLocationUseCase(): GeoLocationUseCase
    fun provideViewsUsersUseCase(): ViewsUsersUseCase
    fun provideComplaintsUseCase(): ComplaintsUseCase
    fun provideInitUseCase(): InitUseCase
    fun provideDevUseCase(): DevUseCase
    fun provideMeProfileUseCaseUseCase(): MeProfileUseCase
    fun provideMainProfileUseCase(): MainProfileUseCase
    fun provideLanguagesProfileUseCase(): LanguagesUseCase
    fun provideInterestsProfileUseCase(): TagsUseCase
    /**
     * Named for notification settings but returns SettingsProfileUseCase, and it is resolved by
     * type like every method here.
     */
    fun provideNotificationsSettingsUseCase(): SettingsProfileUseCase
    fun provideVideoCallsUseCase(): VideoCallsUseCase
    fun provideMessagesCountUseCase(): CountUseCase
    fun provideBillingUseCase(): BillingUseCase
    fun provideNetworkStateUseCase(): NetworkStateUseCase
    fun provideSearchMeetingsUseCase(): SearchMeetingsUseCase
    fun provideEditorMeetingsUseCase(): EditorMeetingsUseCase
    /**
     * Bound by the module's provideHistoryMessagingUseCase; that binding has no scope, yet each
     * instance receives the shared scoped LongPollUseCase.
     */
    fun provideHistoryChatUseCase(): HistoryChatUseCase
    fun provideChatMessagingUseCase(): MessagingChatUseCase
    fun provideFriendFeedUseCase(): FriendFeedUseCase
    fun provideStructureUseCase(): StructureUseCase
    fun provideBlocksUseCase(): BlockedUserCase
    fun provideCaptchaUseCase(): CaptchaUseCase
    fun providePrivacyProfileUseCase(): PrivacyProfileUseCase
    fun provideProofUseCase(): ProofPhotoUseCase
    /**
     * Returns ManagerPhotoUseCase; one of the component's modules must bind this type, or Dagger
     * code generation fails.
     */
    fun provideMediaViewerUseCase(): ManagerPhotoUseCase
}

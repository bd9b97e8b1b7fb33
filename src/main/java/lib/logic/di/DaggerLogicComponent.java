/*
 * Builds and holds the object graph for the logic layer. A builder collects an Application, a list
 * of billing pay models and a repository component, then creates a component that hands out use
 * cases and managers. Thirteen of these objects sit behind DoubleCheck providers wired once in
 * initialize, so each is built lazily on first request and then reused for the life of that
 * component. The other provide methods call a module factory method on every call, so no instance
 * of theirs is kept here. Repositories are never stored: each is fetched from the ReposComponent
 * when needed and null-checked, while shared scoped objects such as the long-poll and analytics
 * use cases are handed to the objects that depend on them.
 */
package lib.logic.di;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;
import static dagger.internal.Preconditions.checkNotNullFromComponent;

import android.app.Application;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import java.util.List;

import javax.inject.Provider;

import lib.logic.di.modules.MainUseCasesModule;
import lib.logic.di.modules.MainUseCasesModule_ProvideAnalyticsUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideAppUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideBillingUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideChatMessagingUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideComplaintsUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideDevUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideEditorMeetingsUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideFilterUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideFriendFeedUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideGeoLocationUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideHistoryMessagingUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideLongPollUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideMessagesCountUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideNetworkStateUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvidePushUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideSearchMeetingsUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideVideoCallsUseCaseFactory;
import lib.logic.di.modules.MainUseCasesModule_ProvideViewsUsersUseCaseFactory;
import lib.logic.di.modules.ManagersModule;
import lib.logic.di.modules.ManagersModule_ProvideAppLifecycleManagerFactory;
import lib.logic.di.modules.ManagersModule_ProvidePicsFallbacksInterceptorFactory;
import lib.logic.di.modules.ProfileUseCasesModule;
import lib.logic.di.modules.ProfileUseCasesModule_ProvideBlocksUseCaseFactory;
import lib.logic.di.modules.ProfileUseCasesModule_ProvideInterestsProfileUseCaseFactory;
import lib.logic.di.modules.ProfileUseCasesModule_ProvideLanguagesProfileUseCaseFactory;
import lib.logic.di.modules.ProfileUseCasesModule_ProvideMainProfileUseCaseFactory;
import lib.logic.di.modules.ProfileUseCasesModule_ProvideMeProfileUseCaseFactory;
import lib.logic.di.modules.ProfileUseCasesModule_ProvideMediaViewerUseCaseFactory;
import lib.logic.di.modules.ProfileUseCasesModule_ProvideNotificationSettingsUseCaseFactory;
import lib.logic.di.modules.ProfileUseCasesModule_ProvidePrivacyProfileUseCaseFactory;
import lib.logic.di.modules.RegistrationUseCasesModule;
import lib.logic.di.modules.RegistrationUseCasesModule_ProvideAuthInstagramUseCaseFactory;
import lib.logic.di.modules.RegistrationUseCasesModule_ProvideCaptchaUseCaseFactory;
import lib.logic.di.modules.RegistrationUseCasesModule_ProvideProofUseCaseFactory;
import lib.logic.di.modules.RegistrationUseCasesModule_ProvideRegistrationUserUseCaseFactory;
import lib.logic.di.modules.RegistrationUseCasesModule_ProvideSignInUseCaseFactory;
import lib.logic.di.modules.RegistrationUseCasesModule_ProvideStructureUseCaseFactory;
import lib.logic.managers.lifecycle.AppLifecycleManager;
import lib.logic.managers.okhttp.interceptors.PicsFallbacksInterceptor;
import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.logic.usecases.billing.BillingPayModel;
import lib.logic.usecases.billing.BillingUseCase;
import lib.logic.usecases.blocked.BlockedUserCase;
import lib.logic.usecases.captcha.CaptchaUseCase;
import lib.logic.usecases.chat.history.HistoryChatUseCase;
import lib.logic.usecases.chat.messaging.MessagingChatUseCase;
import lib.logic.usecases.complaints.ComplaintsUseCase;
import lib.logic.usecases.count.CountUseCase;
import lib.logic.usecases.dev.DevUseCase;
import lib.logic.usecases.friendfeed.FriendFeedUseCase;
import lib.logic.usecases.init.InitUseCase;
import lib.logic.usecases.instagram.AuthInstagramUseCase;
import lib.logic.usecases.language.LanguagesUseCase;
import lib.logic.usecases.location.GeoLocationUseCase;
import lib.logic.usecases.longpoll.LongPollUseCase;
import lib.logic.usecases.meetings.editor.EditorMeetingsUseCase;
import lib.logic.usecases.meetings.search.SearchMeetingsUseCase;
import lib.logic.usecases.network.NetworkStateUseCase;
import lib.logic.usecases.photo.manager.ManagerPhotoUseCase;
import lib.logic.usecases.photo.proof.ProofPhotoUseCase;
import lib.logic.usecases.profile.main.MainProfileUseCase;
import lib.logic.usecases.profile.me.MeProfileUseCase;
import lib.logic.usecases.profile.privacy.PrivacyProfileUseCase;
import lib.logic.usecases.profile.settings.SettingsProfileUseCase;
import lib.logic.usecases.push.PushUseCase;
import lib.logic.usecases.registration.registry.RegistryUserUseCase;
import lib.logic.usecases.registration.signin.SignInUseCase;
import lib.logic.usecases.search.SearchRequestEditorUseCase;
import lib.logic.usecases.structures.StructureUseCase;
import lib.logic.usecases.tags.TagsUseCase;
import lib.logic.usecases.videocall.VideoCallsUseCase;
import lib.logic.usecases.views.ViewsUsersUseCase;
import lib.repos.di.ReposComponent;
import lib.repos.repositories.billing.BillingRepository;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.services.ServicesRepository;
import lib.repos.repositories.users.UsersRepository;

/**
 * Holds no state of its own, and the private constructor blocks instances, so builder() is the
 * only way in.
 */
@SuppressWarnings("all")
public final class DaggerLogicComponent {
	private DaggerLogicComponent() {}

	/**
	 * Each call returns a new, empty Builder, so components built from different builders share
	 * nothing that this class keeps.
	 */
	public static LogicComponent.Builder builder() {
		return new Builder();
	}

	/**
	 * Collects the three inputs the component cannot create itself. All three must be set before
	 * build, in any order. A second call with the same parameter type replaces the earlier value.
	 */
	private static final class Builder implements LogicComponent.Builder {
		private Application application;

		private ReposComponent reposComponent;

		/**
		 * Passed through unchanged to the billing use case factory. Only null is rejected, so an
		 * empty list is accepted.
		 */
		private List<? extends BillingPayModel> billingPayModels;

		/**
		 * checkNotNull throws NullPointerException at once for a null argument, so the mistake
		 * surfaces at the with(...) call and not later inside build.
		 */
		@Override
		public Builder with(Application application) {
			this.application = checkNotNull(application);
			return this;
		}

		/**
		 * The three with overloads differ only by parameter type, so the static type of the
		 * argument decides which field is set.
		 */
		@Override
		public Builder with(List<? extends BillingPayModel> billingPayModels) {
			this.billingPayModels = checkNotNull(billingPayModels);
			return this;
		}

		@Override
		public Builder with(ReposComponent reposComponent) {
			this.reposComponent = checkNotNull(reposComponent);
			return this;
		}

		/**
		 * checkBuilderRequirement throws IllegalStateException naming the missing type when a
		 * with(...) call was skipped. For example, calling build() without with(reposComponent)
		 * passes the first two checks and fails on ReposComponent. Fresh module instances are made
		 * on every build and the builder is never reset, so calling build twice gives two
		 * components with the same inputs but separate cached objects.
		 */
		@Override
		public LogicComponent build() {
			checkBuilderRequirement(application, Application.class);
			checkBuilderRequirement(billingPayModels, List.class);
			checkBuilderRequirement(reposComponent, ReposComponent.class);
			return new LogicComponentImpl(new ManagersModule(), new RegistrationUseCasesModule(), new MainUseCasesModule(), new ProfileUseCasesModule(), reposComponent, application, billingPayModels);
		}
	}

	/**
	 * Implements each LogicComponent method in one of two ways: it either returns the value of a
	 * cached provider or calls a module factory method directly with repositories read from
	 * reposComponent at that moment.
	 */
	private static final class LogicComponentImpl implements LogicComponent {
		/**
		 * Passed directly by the unscoped methods that need it. Scoped objects reach the same
		 * instance through applicationProvider.
		 */
		private final Application application;

		/**
		 * The module instances are kept because the unscoped methods pass them to the static
		 * factory methods on every call.
		 */
		private final MainUseCasesModule mainUseCasesModule;

		/**
		 * Queried again on every unscoped call and by the nested repository providers, so this
		 * class never holds a repository reference itself.
		 */
		private final ReposComponent reposComponent;

		private final RegistrationUseCasesModule registrationUseCasesModule;

		private final ManagersModule managersModule;

		private final ProfileUseCasesModule profileUseCasesModule;

		private final LogicComponentImpl logicComponentImpl = this;

		/**
		 * These provider fields are assigned only in initialize, which the constructor runs before
		 * the object is returned. The provide methods therefore never see them unset.
		 */
		private Provider<Application> applicationProvider;

		private Provider<InitUseCase> provideAppUseCaseProvider;

		private Provider<SignInUseCase> provideSignInUseCaseProvider;

		private Provider<RegistryUserUseCase> provideRegistrationUserUseCaseProvider;

		/**
		 * Shared: the proof use case and several unscoped methods all receive the one
		 * LongPollUseCase this provider keeps.
		 */
		private Provider<LongPollUseCase> provideLongPollUseCaseProvider;

		private Provider<PushUseCase> providePushUseCaseProvider;

		private Provider<ProofPhotoUseCase> provideProofUseCaseProvider;

		private Provider<List<? extends BillingPayModel>> billingPayModelsProvider;

		private Provider<AnalyticsUseCase> provideAnalyticsUseCaseProvider;

		private Provider<StructureUseCase> provideStructureUseCaseProvider;

		private Provider<NetworkStateUseCase> provideNetworkStateUseCaseProvider;

		private Provider<DevUseCase> provideDevUseCaseProvider;

		private Provider<AuthInstagramUseCase> provideAuthInstagramUseCaseProvider;

		private Provider<BillingUseCase> provideBillingUseCaseProvider;

		/**
		 * Declared last but assigned before the push provider in initialize, because the push
		 * factory takes it as an input.
		 */
		private Provider<AppLifecycleManager> provideAppLifecycleManagerProvider;

		/**
		 * Stores the modules, the repos component and the application for the unscoped methods,
		 * then wires the scoped providers. The billing pay models list is not kept as a field and
		 * is reachable only through billingPayModelsProvider.
		 */
		private LogicComponentImpl(ManagersModule managersModuleParam, RegistrationUseCasesModule registrationUseCasesModuleParam, MainUseCasesModule mainUseCasesModuleParam, ProfileUseCasesModule profileUseCasesModuleParam, ReposComponent reposComponentParam, Application applicationParam, List<? extends BillingPayModel> billingPayModelsParam) {
			this.mainUseCasesModule = mainUseCasesModuleParam;
			this.reposComponent = reposComponentParam;
			this.application = applicationParam;
			this.profileUseCasesModule = profileUseCasesModuleParam;
			this.registrationUseCasesModule = registrationUseCasesModuleParam;
			this.managersModule = managersModuleParam;
			initialize(managersModuleParam, registrationUseCasesModuleParam, mainUseCasesModuleParam, profileUseCasesModuleParam, reposComponentParam, applicationParam, billingPayModelsParam);
		}

		/**
		 * Order matters here. Each factory captures the provider references it is given when it is
		 * created, so every provider must be assigned before the line that passes it on. Moving
		 * the lifecycle line below the push line, for example, would hand null to the push
		 * factory. Nothing is built in this method, because DoubleCheck delays each factory until
		 * its first get.
		 */
		@SuppressWarnings("unchecked")
		private void initialize(final ManagersModule managersModuleParam, final RegistrationUseCasesModule registrationUseCasesModuleParam, final MainUseCasesModule mainUseCasesModuleParam, final ProfileUseCasesModule profileUseCasesModuleParam, final ReposComponent reposComponentParam, final Application applicationParam, final List<? extends BillingPayModel> billingPayModelsParam) {
			// Wraps the fixed Application so it can be passed wherever a Provider is expected.
			this.applicationProvider = InstanceFactory.create(applicationParam);
			this.provideAppUseCaseProvider = DoubleCheck.provider(MainUseCasesModule_ProvideAppUseCaseFactory.create(mainUseCasesModuleParam, applicationProvider));
			// These repository providers are locals, kept alive only by the factories that capture
			// them. Each get asks reposComponent again rather than reusing an earlier result.
			Provider<RegistrationRepository> provideRegistrationRepositoryProvider = new ProvideRegistrationRepositoryProvider(reposComponentParam);
			Provider<SelfRepository> provideSelfRepositoryProvider = new ProvideSelfRepositoryProvider(reposComponentParam);
			Provider<UsersRepository> provideUsersRepositoryProvider = new ProvideUsersRepositoryProvider(reposComponentParam);
			// Sign-in and user registration receive the same three repository provider objects, so
			// both read from the same source at the time each is first built.
			this.provideSignInUseCaseProvider = DoubleCheck.provider(RegistrationUseCasesModule_ProvideSignInUseCaseFactory.create(registrationUseCasesModuleParam, provideRegistrationRepositoryProvider, provideSelfRepositoryProvider, provideUsersRepositoryProvider));
			this.provideRegistrationUserUseCaseProvider = DoubleCheck.provider(RegistrationUseCasesModule_ProvideRegistrationUserUseCaseFactory.create(registrationUseCasesModuleParam, applicationProvider, provideRegistrationRepositoryProvider, provideSelfRepositoryProvider, provideUsersRepositoryProvider));
			Provider<ServicesRepository> provideServicesRepositoryProvider = new ProvideServicesRepositoryProvider(reposComponentParam);
			this.provideLongPollUseCaseProvider = DoubleCheck.provider(MainUseCasesModule_ProvideLongPollUseCaseFactory.create(mainUseCasesModuleParam, provideServicesRepositoryProvider));
			// Must precede the push provider, whose factory takes this provider. The same cached
			// manager is also returned by provideAppLifecycleManager and passed into every video
			// calls use case.
			this.provideAppLifecycleManagerProvider = DoubleCheck.provider(ManagersModule_ProvideAppLifecycleManagerFactory.create(managersModuleParam, applicationProvider));
			this.providePushUseCaseProvider = DoubleCheck.provider(MainUseCasesModule_ProvidePushUseCaseFactory.create(mainUseCasesModuleParam, provideServicesRepositoryProvider, provideAppLifecycleManagerProvider));
			// Receives the scoped long-poll provider, so the proof use case shares the instance
			// returned by provideLongPollUseCase. If proof is requested first, building it also
			// builds the long-poll use case.
			this.provideProofUseCaseProvider = DoubleCheck.provider(RegistrationUseCasesModule_ProvideProofUseCaseFactory.create(registrationUseCasesModuleParam, applicationProvider, provideRegistrationRepositoryProvider, provideSelfRepositoryProvider, provideLongPollUseCaseProvider));
			this.provideDevUseCaseProvider = DoubleCheck.provider(MainUseCasesModule_ProvideDevUseCaseFactory.create(mainUseCasesModuleParam, provideRegistrationRepositoryProvider, provideServicesRepositoryProvider, provideSelfRepositoryProvider));
			this.provideAuthInstagramUseCaseProvider = DoubleCheck.provider(RegistrationUseCasesModule_ProvideAuthInstagramUseCaseFactory.create(registrationUseCasesModuleParam, provideRegistrationRepositoryProvider, provideSelfRepositoryProvider, provideUsersRepositoryProvider));
			// The only consumer of this local is the billing factory below.
			// provideVideoCallsUseCase asks reposComponent for the billing repository directly
			// instead.
			Provider<BillingRepository> provideBillingRepositoryProvider = new ProvideBillingRepositoryProvider(reposComponentParam);
			this.billingPayModelsProvider = InstanceFactory.create(billingPayModelsParam);
			// Wired before billing, which takes this provider. providePicsFallbacksInterceptors
			// also calls get on it, so billing and every interceptor see the same
			// AnalyticsUseCase.
			this.provideAnalyticsUseCaseProvider = DoubleCheck.provider(MainUseCasesModule_ProvideAnalyticsUseCaseFactory.create(mainUseCasesModuleParam, applicationProvider, provideRegistrationRepositoryProvider));
			this.provideBillingUseCaseProvider = DoubleCheck.provider(MainUseCasesModule_ProvideBillingUseCaseFactory.create(mainUseCasesModuleParam, applicationProvider, provideBillingRepositoryProvider, billingPayModelsProvider, provideAnalyticsUseCaseProvider));
			this.provideStructureUseCaseProvider = DoubleCheck.provider(RegistrationUseCasesModule_ProvideStructureUseCaseFactory.create(registrationUseCasesModuleParam, applicationProvider, provideRegistrationRepositoryProvider));
			this.provideNetworkStateUseCaseProvider = DoubleCheck.provider(MainUseCasesModule_ProvideNetworkStateUseCaseFactory.create(mainUseCasesModuleParam, applicationProvider));
		}

		/**
		 * The first call builds the InitUseCase through the module's app use case factory. Every
		 * later call on this component returns that same object.
		 */
		@Override
		public InitUseCase provideInitUseCase() {
			return provideAppUseCaseProvider.get();
		}

		@Override
		public SignInUseCase provideSignInUseCase() {
			return provideSignInUseCaseProvider.get();
		}

		@Override
		public RegistryUserUseCase provideRegistrationUserUseCase() {
			return provideRegistrationUserUseCaseProvider.get();
		}

		@Override
		public LongPollUseCase provideLongPollUseCase() {
			return provideLongPollUseCaseProvider.get();
		}

		@Override
		public PushUseCase providePushUseCase() {
			return providePushUseCaseProvider.get();
		}

		/**
		 * Unscoped: each call fetches both repositories and asks the module for a use case, so
		 * nothing is cached here. checkNotNullFromComponent throws NullPointerException if
		 * reposComponent returns null.
		 */
		@Override
		public SearchRequestEditorUseCase provideFilterUseCase() {
			return MainUseCasesModule_ProvideFilterUseCaseFactory.provideFilterUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()), checkNotNullFromComponent(reposComponent.provideUsersRepository()));
		}

		@Override
		public GeoLocationUseCase provideGeoLocationUseCase() {
			// Passes the stored application field, not applicationProvider. Both hold the same
			// instance.
			return MainUseCasesModule_ProvideGeoLocationUseCaseFactory.provideGeoLocationUseCase(mainUseCasesModule, application, checkNotNullFromComponent(reposComponent.provideSelfRepository()), checkNotNullFromComponent(reposComponent.provideUsersRepository()));
		}

		@Override
		public TagsUseCase provideInterestsProfileUseCase() {
			// Arguments are evaluated left to right, so a null registration repository throws
			// before the self and users repositories are requested.
			return ProfileUseCasesModule_ProvideInterestsProfileUseCaseFactory.provideInterestsProfileUseCase(profileUseCasesModule, checkNotNullFromComponent(reposComponent.provideRegistrationRepository()), checkNotNullFromComponent(reposComponent.provideSelfRepository()), checkNotNullFromComponent(reposComponent.provideUsersRepository()));
		}

		@Override
		public MainProfileUseCase provideMainProfileUseCase() {
			return ProfileUseCasesModule_ProvideMainProfileUseCaseFactory.provideMainProfileUseCase(profileUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()));
		}

		@Override
		public HistoryChatUseCase provideHistoryChatUseCase() {
			// A new history use case is requested on each call, but it always gets the single
			// scoped LongPollUseCase. The first history request may be what creates that use case.
			return MainUseCasesModule_ProvideHistoryMessagingUseCaseFactory.provideHistoryMessagingUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideUsersRepository()), provideLongPollUseCaseProvider.get());
		}

		@Override
		public MessagingChatUseCase provideChatMessagingUseCase() {
			// Needs the chat and meetings repositories, which no scoped provider uses. Like
			// history, it shares the one long-poll instance.
			return MainUseCasesModule_ProvideChatMessagingUseCaseFactory.provideChatMessagingUseCase(mainUseCasesModule, application, checkNotNullFromComponent(reposComponent.provideUsersRepository()), checkNotNullFromComponent(reposComponent.provideChatRepository()), checkNotNullFromComponent(reposComponent.provideMeetingsRepository()), provideLongPollUseCaseProvider.get());
		}

		@Override
		public CaptchaUseCase provideCaptchaUseCase() {
			return RegistrationUseCasesModule_ProvideCaptchaUseCaseFactory.provideCaptchaUseCase(registrationUseCasesModule, checkNotNullFromComponent(reposComponent.provideRegistrationRepository()));
		}

		@Override
		public ManagerPhotoUseCase provideMediaViewerUseCase() {
			// Mixes per-call inputs (the self repository) with the shared long-poll instance. Two
			// viewers obtained from separate calls therefore observe the same long-poll object.
			return ProfileUseCasesModule_ProvideMediaViewerUseCaseFactory.provideMediaViewerUseCase(profileUseCasesModule, application, checkNotNullFromComponent(reposComponent.provideSelfRepository()), provideLongPollUseCaseProvider.get());
		}

		@Override
		public LanguagesUseCase provideLanguagesProfileUseCase() {
			return ProfileUseCasesModule_ProvideLanguagesProfileUseCaseFactory.provideLanguagesProfileUseCase(profileUseCasesModule, checkNotNullFromComponent(reposComponent.provideRegistrationRepository()), checkNotNullFromComponent(reposComponent.provideSelfRepository()));
		}

		@Override
		public ProofPhotoUseCase provideProofUseCase() {
			// Returns the cached proof use case, whose long-poll dependency was resolved when the
			// proof use case was first built.
			return provideProofUseCaseProvider.get();
		}

		@Override
		public ComplaintsUseCase provideComplaintsUseCase() {
			return MainUseCasesModule_ProvideComplaintsUseCaseFactory.provideComplaintsUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideRegistrationRepository()), checkNotNullFromComponent(reposComponent.provideUsersRepository()));
		}

		@Override
		public DevUseCase provideDevUseCase() {
			return provideDevUseCaseProvider.get();
		}

		@Override
		public BlockedUserCase provideBlocksUseCase() {
			return ProfileUseCasesModule_ProvideBlocksUseCaseFactory.provideBlocksUseCase(profileUseCasesModule, checkNotNullFromComponent(reposComponent.provideUsersRepository()));
		}

		@Override
		public AuthInstagramUseCase provideAuthInstagramUseCase() {
			return provideAuthInstagramUseCaseProvider.get();
		}

		@Override
		public VideoCallsUseCase provideVideoCallsUseCase() {
			// Takes the most inputs of any method here: the application, four repositories, and
			// the shared long-poll and lifecycle instances. Arguments are evaluated in order, so a
			// null self repository throws before the video calls or billing repositories are
			// fetched.
			return MainUseCasesModule_ProvideVideoCallsUseCaseFactory.provideVideoCallsUseCase(mainUseCasesModule, application, checkNotNullFromComponent(reposComponent.provideSelfRepository()), checkNotNullFromComponent(reposComponent.provideUsersRepository()), checkNotNullFromComponent(reposComponent.provideVideoCallsRepository()), checkNotNullFromComponent(reposComponent.provideBillingRepository()), provideLongPollUseCaseProvider.get(), provideAppLifecycleManagerProvider.get());
		}

		@Override
		public CountUseCase provideMessagesCountUseCase() {
			// Each count use case is new but is wired to the shared long-poll instance, so the
			// messages count tracks the same long-poll object as chat and history.
			return MainUseCasesModule_ProvideMessagesCountUseCaseFactory.provideMessagesCountUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()), provideLongPollUseCaseProvider.get());
		}

		@Override
		public PrivacyProfileUseCase providePrivacyProfileUseCase() {
			return ProfileUseCasesModule_ProvidePrivacyProfileUseCaseFactory.providePrivacyProfileUseCase(profileUseCasesModule, checkNotNullFromComponent(reposComponent.provideRegistrationRepository()), checkNotNullFromComponent(reposComponent.provideSelfRepository()));
		}

		@Override
		public BillingUseCase provideBillingUseCase() {
			// The first call triggers the billing factory, which in turn builds the analytics use
			// case if no one has requested it yet.
			return provideBillingUseCaseProvider.get();
		}

		@Override
		public StructureUseCase provideStructureUseCase() {
			return provideStructureUseCaseProvider.get();
		}

		@Override
		public NetworkStateUseCase provideNetworkStateUseCase() {
			return provideNetworkStateUseCaseProvider.get();
		}

		@Override
		public SettingsProfileUseCase provideNotificationsSettingsUseCase() {
			// Unscoped, like the other profile methods. Each call reads the self repository again
			// and requests a new settings use case from the module.
			return ProfileUseCasesModule_ProvideNotificationSettingsUseCaseFactory.provideNotificationSettingsUseCase(profileUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()));
		}

		@Override
		public MeProfileUseCase provideMeProfileUseCaseUseCase() {
			return ProfileUseCasesModule_ProvideMeProfileUseCaseFactory.provideMeProfileUseCase(profileUseCasesModule, checkNotNullFromComponent(reposComponent.provideRegistrationRepository()), checkNotNullFromComponent(reposComponent.provideSelfRepository()));
		}

		@Override
		public ViewsUsersUseCase provideViewsUsersUseCase() {
			return MainUseCasesModule_ProvideViewsUsersUseCaseFactory.provideViewsUsersUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()));
		}

		@Override
		public SearchMeetingsUseCase provideSearchMeetingsUseCase() {
			return MainUseCasesModule_ProvideSearchMeetingsUseCaseFactory.provideSearchMeetingsUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()), checkNotNullFromComponent(reposComponent.provideUsersRepository()), checkNotNullFromComponent(reposComponent.provideMeetingsRepository()));
		}

		@Override
		public EditorMeetingsUseCase provideEditorMeetingsUseCase() {
			return MainUseCasesModule_ProvideEditorMeetingsUseCaseFactory.provideEditorMeetingsUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()), checkNotNullFromComponent(reposComponent.provideMeetingsRepository()));
		}

		@Override
		public FriendFeedUseCase provideFriendFeedUseCase() {
			return MainUseCasesModule_ProvideFriendFeedUseCaseFactory.provideFriendFeedUseCase(mainUseCasesModule, checkNotNullFromComponent(reposComponent.provideSelfRepository()), checkNotNullFromComponent(reposComponent.provideUsersRepository()));
		}

		@Override
		public PicsFallbacksInterceptor providePicsFallbacksInterceptors() {
			// config() comes from reposComponent and is null-checked like the repositories. The
			// analytics argument is the scoped instance, so the first interceptor request can also
			// build AnalyticsUseCase and fetch its registration repository.
			return ManagersModule_ProvidePicsFallbacksInterceptorFactory.providePicsFallbacksInterceptor(managersModule, checkNotNullFromComponent(reposComponent.config()), provideAnalyticsUseCaseProvider.get());
		}

		@Override
		public AppLifecycleManager provideAppLifecycleManager() {
			// Returns the same manager that the push provider captured, so all callers share one
			// lifecycle manager per component.
			return provideAppLifecycleManagerProvider.get();
		}

		/**
		 * Defers the repository lookup to get(), so constructing it in initialize touches nothing
		 * in reposComponent. The DoubleCheck wrappers call get only when their own use case is
		 * first built.
		 */
		private static final class ProvideRegistrationRepositoryProvider implements Provider<RegistrationRepository> {
			private final ReposComponent reposComponent;

			ProvideRegistrationRepositoryProvider(ReposComponent reposComponent) {
				this.reposComponent = reposComponent;
			}

			@Override
			public RegistrationRepository get() {
				// A null from reposComponent becomes a NullPointerException here, at first use
				// rather than when the component is built.
				return checkNotNullFromComponent(reposComponent.provideRegistrationRepository());
			}
		}

		/**
		 * Feeds the sign-in, registration, proof, dev and auth factories, each of which calls get
		 * once when it is first built.
		 */
		private static final class ProvideSelfRepositoryProvider implements Provider<SelfRepository> {
			private final ReposComponent reposComponent;

			ProvideSelfRepositoryProvider(ReposComponent reposComponent) {
				this.reposComponent = reposComponent;
			}

			@Override
			public SelfRepository get() {
				return checkNotNullFromComponent(reposComponent.provideSelfRepository());
			}
		}

		/**
		 * Used only by the sign-in, registration and auth factories. The unscoped methods call
		 * provideUsersRepository on reposComponent directly.
		 */
		private static final class ProvideUsersRepositoryProvider implements Provider<UsersRepository> {
			private final ReposComponent reposComponent;

			ProvideUsersRepositoryProvider(ReposComponent reposComponent) {
				this.reposComponent = reposComponent;
			}

			@Override
			public UsersRepository get() {
				return checkNotNullFromComponent(reposComponent.provideUsersRepository());
			}
		}

		private static final class ProvideServicesRepositoryProvider implements Provider<ServicesRepository> {
			private final ReposComponent reposComponent;

			ProvideServicesRepositoryProvider(ReposComponent reposComponent) {
				this.reposComponent = reposComponent;
			}

			@Override
			public ServicesRepository get() {
				// Shared by the long-poll, push and dev factories. Each of them calls get
				// separately, so each asks reposComponent on its own first build.
				return checkNotNullFromComponent(reposComponent.provideServicesRepository());
			}
		}

		private static final class ProvideBillingRepositoryProvider implements Provider<BillingRepository> {
			private final ReposComponent reposComponent;

			ProvideBillingRepositoryProvider(ReposComponent reposComponent) {
				this.reposComponent = reposComponent;
			}

			@Override
			public BillingRepository get() {
				// Called at most once per component, when the billing use case is first built,
				// because only the billing factory holds this provider.
				return checkNotNullFromComponent(reposComponent.provideBillingRepository());
			}
		}
	}
}

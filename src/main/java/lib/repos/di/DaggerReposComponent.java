/*
 * Builds the repository dependency graph. The Builder collects an Application and a Config, and
 * build() creates the three modules and a ReposComponentImpl, whose initialize wires providers
 * from gson, preferences and Retrofit up to the API and the repositories. Each repository accessor
 * returns the value of one provider. Every preference, the API function and every repository are
 * wrapped in DoubleCheck, so each is created once per component on first request. The dispatcher,
 * GsonBuilder, OkHttp builder, locale function, RetrofitManager and Instagram API call their
 * module methods again on each request.
 */
package lib.repos.di;

import android.app.Application;

import com.google.gson.GsonBuilder;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineDispatcher;

import lib.repos.di.modules.RepositoriesModule;
import lib.repos.di.modules.RepositoriesModule_ProvideBillingRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideChatRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideMeetingsRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideRegistrationDispatcherRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideRegistrationRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideSelfRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideServicesRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideStreamsRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideUsersRepositoryFactory;
import lib.repos.di.modules.RepositoriesModule_ProvideVideoCallsRepositoryFactory;
import lib.repos.di.modules.RetrofitModule;
import lib.repos.di.modules.RetrofitModule_ProvideApiInstagramFactory;
import lib.repos.di.modules.RetrofitModule_ProvideGsonBuilderFactory;
import lib.repos.di.modules.RetrofitModule_ProvideLocaleLanguageFactory;
import lib.repos.di.modules.RetrofitModule_ProvideOkHttpBuilderFactory;
import lib.repos.di.modules.RetrofitModule_ProvideRetrofitManagerFactory;
import lib.repos.di.modules.ServicesModule;
import lib.repos.di.modules.ServicesModule_ProvideApiFactory;
import lib.repos.di.modules.ServicesModule_ProvideRegistrationPreferenceFactory;
import lib.repos.di.modules.ServicesModule_ProvideSelfPreferenceFactory;
import lib.repos.di.modules.ServicesModule_ProvideServicesPreferenceFactory;
import lib.repos.di.modules.ServicesModule_ProvideTimestampPreferenceFactory;
import lib.repos.di.modules.ServicesModule_ProvideUsersPreferenceFactory;
import lib.repos.managers.retrofit.RetrofitManager;
import lib.repos.repositories.billing.BillingRepository;
import lib.repos.repositories.chat.ChatRepository;
import lib.repos.repositories.meetings.MeetingsRepository;
import lib.repos.repositories.registration.RegistrationRepository;
import lib.repos.repositories.self.SelfRepository;
import lib.repos.repositories.services.ServicesRepository;
import lib.repos.repositories.streams.StreamsRepository;
import lib.repos.repositories.users.UsersRepository;
import lib.repos.repositories.videocalls.VideoCallsRepository;
import lib.repos.services.api.Config;
import lib.repos.services.api.methods.ApiBase;
import lib.repos.services.instagram.methods.ApiInstagram;
import lib.repos.services.preferences.registration.RegistrationPreference;
import lib.repos.services.preferences.self.SelfPreference;
import lib.repos.services.preferences.services.ServicesPreference;
import lib.repos.services.preferences.timestamp.TimestampStorage;
import lib.repos.services.preferences.users.UsersPreference;

import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public final class DaggerReposComponent {
  /**
   * The constructor is private, so builder() is the only way to get a component.
   */
  private DaggerReposComponent() {
  }

  /**
   * Returns a new, empty Builder on each call, and both with methods must be called on it before
   * build().
   */
  public static ReposComponent.Builder builder() {
    return new Builder();
  }

  private static final class Builder implements ReposComponent.Builder {
    /**
     * Stays null until with(Application) is called, which build() checks.
     */
    private Application application;

    private Config config;

    private Builder() {
    }

    @Override
    public Builder with(Application application) {
      // A null argument fails here with NullPointerException, at the caller's line, rather than
      // later inside build().
      this.application = Preconditions.checkNotNull(application);
      // Returning the builder lets the two with calls and build() be chained.
      return this;
    }

    @Override
    public Builder with(Config config) {
      this.config = Preconditions.checkNotNull(config);
      return this;
    }

    @Override
    public ReposComponent build() {
      // Throws IllegalStateException naming the missing type if either with call was skipped, so a
      // component never holds a null Application or Config.
      Preconditions.checkBuilderRequirement(application, Application.class);
      Preconditions.checkBuilderRequirement(config, Config.class);
      // The modules are created new on every build, so two components built from two builders
      // share no modules and hold separate single instances of every cached preference and
      // repository.
      return new ReposComponentImpl(new RetrofitModule(), new ServicesModule(), new RepositoriesModule(), application, config);
    }
  }

  /**
   * Holds the provider graph for one built component and answers the ReposComponent accessors from
   * it.
   */
  private static final class ReposComponentImpl implements ReposComponent {
    /**
     * Kept separately from configProvider so config() can return the object directly without a
     * provider lookup.
     */
    private final Config config;

    private final ReposComponentImpl reposComponentImpl = this;

    private Provider<Config> configProvider;

    /**
     * Shared by every repository factory. It is not cached, so the module method runs once for
     * each repository that gets built.
     */
    private Provider<CoroutineDispatcher> provideRegistrationDispatcherRepositoryProvider;

    private Provider<Application> applicationProvider;

    private Provider<GsonBuilder> provideGsonBuilderProvider;

    private Provider<TimestampStorage> provideTimestampPreferenceProvider;

    private Provider<RegistrationPreference> provideRegistrationPreferenceProvider;

    private Provider<OkHttpClient.Builder> provideOkHttpBuilderProvider;

    private Provider<Function0<String>> provideLocaleLanguageProvider;

    private Provider<RetrofitManager<ApiBase>> provideRetrofitManagerProvider;

    private Provider<Function0<ApiBase>> provideApiProvider;

    private Provider<ApiInstagram> provideApiInstagramProvider;

    private Provider<SelfPreference> provideSelfPreferenceProvider;

    private Provider<ServicesPreference> provideServicesPreferenceProvider;

    private Provider<RegistrationRepository> provideRegistrationRepositoryProvider;

    private Provider<ServicesRepository> provideServicesRepositoryProvider;

    private Provider<UsersPreference> provideUsersPreferenceProvider;

    private Provider<UsersRepository> provideUsersRepositoryProvider;

    private Provider<VideoCallsRepository> provideVideoCallsRepositoryProvider;

    private Provider<StreamsRepository> provideStreamsRepositoryProvider;

    private Provider<ChatRepository> provideChatRepositoryProvider;

    private Provider<SelfRepository> provideSelfRepositoryProvider;

    private Provider<BillingRepository> provideBillingRepositoryProvider;

    private Provider<MeetingsRepository> provideMeetingsRepositoryProvider;

    private ReposComponentImpl(RetrofitModule retrofitModuleParam,
        ServicesModule servicesModuleParam, RepositoriesModule repositoriesModuleParam,
        Application applicationParam, Config configParam) {
      // Stored before initialize runs, although initialize builds its own configProvider from the
      // same parameter.
      this.config = configParam;
      initialize(retrofitModuleParam, servicesModuleParam, repositoriesModuleParam, applicationParam, configParam);
    }

    private void initialize(final RetrofitModule retrofitModuleParam,
        final ServicesModule servicesModuleParam, final RepositoriesModule repositoriesModuleParam,
        final Application applicationParam, final Config configParam) {
      // Providers are assigned in dependency order because each factory keeps the provider
      // references it receives at creation, and a field passed before assignment would be captured
      // as null.
      this.provideRegistrationDispatcherRepositoryProvider = RepositoriesModule_ProvideRegistrationDispatcherRepositoryFactory.create(repositoriesModuleParam);
      // Every get() on this provider returns the same Application passed to the builder.
      this.applicationProvider = InstanceFactory.create(applicationParam);
      this.configProvider = InstanceFactory.create(configParam);
      this.provideGsonBuilderProvider = RetrofitModule_ProvideGsonBuilderFactory.create(retrofitModuleParam);
      // One timestamp storage is shared by the registration, self, services and users preferences,
      // because each of them receives this cached provider.
      this.provideTimestampPreferenceProvider = DoubleCheck.provider(ServicesModule_ProvideTimestampPreferenceFactory.create(servicesModuleParam, applicationProvider));
      // Needs the application, gson, config and timestamp providers, so it must follow all four.
      this.provideRegistrationPreferenceProvider = DoubleCheck.provider(ServicesModule_ProvideRegistrationPreferenceFactory.create(servicesModuleParam, applicationProvider, provideGsonBuilderProvider, configProvider, provideTimestampPreferenceProvider));
      this.provideOkHttpBuilderProvider = RetrofitModule_ProvideOkHttpBuilderFactory.create(retrofitModuleParam);
      this.provideLocaleLanguageProvider = RetrofitModule_ProvideLocaleLanguageFactory.create(retrofitModuleParam, applicationProvider);
      // Not cached, so each get() builds a new manager. Its only consumer in this graph is the
      // cached API provider, so in practice it is built once, when the API function is first
      // requested.
      this.provideRetrofitManagerProvider = RetrofitModule_ProvideRetrofitManagerFactory.create(retrofitModuleParam, applicationProvider, configProvider, provideRegistrationPreferenceProvider, provideOkHttpBuilderProvider, provideGsonBuilderProvider, provideLocaleLanguageProvider);
      // Cached, so every repository gets the same API function and the RetrofitManager behind it.
      this.provideApiProvider = DoubleCheck.provider(ServicesModule_ProvideApiFactory.create(servicesModuleParam, provideRetrofitManagerProvider));
      // Not cached, but only the cached registration repository uses it, so it is created once,
      // when that repository is first requested.
      this.provideApiInstagramProvider = RetrofitModule_ProvideApiInstagramFactory.create(retrofitModuleParam, provideOkHttpBuilderProvider, provideGsonBuilderProvider);
      this.provideSelfPreferenceProvider = DoubleCheck.provider(ServicesModule_ProvideSelfPreferenceFactory.create(servicesModuleParam, applicationProvider, provideGsonBuilderProvider, provideTimestampPreferenceProvider));
      this.provideServicesPreferenceProvider = DoubleCheck.provider(ServicesModule_ProvideServicesPreferenceFactory.create(servicesModuleParam, applicationProvider, provideGsonBuilderProvider, provideTimestampPreferenceProvider));
      // The registration repository takes the most dependencies: the dispatcher, both APIs, and
      // the registration, self and services preferences. It must come after all of them.
      this.provideRegistrationRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideRegistrationRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider, provideApiInstagramProvider, provideRegistrationPreferenceProvider, provideSelfPreferenceProvider, provideServicesPreferenceProvider));
      // The services repository and the registration repository share one services preference
      // instance.
      this.provideServicesRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideServicesRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider, provideServicesPreferenceProvider));
      // The users preference is assigned here, just before the users repository that needs it.
      this.provideUsersPreferenceProvider = DoubleCheck.provider(ServicesModule_ProvideUsersPreferenceFactory.create(servicesModuleParam, applicationProvider, provideGsonBuilderProvider, provideTimestampPreferenceProvider));
      this.provideUsersRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideUsersRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider, provideUsersPreferenceProvider));
      // The video calls repository shares the self preference with the registration and self
      // repositories.
      this.provideVideoCallsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideVideoCallsRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider, provideSelfPreferenceProvider));
      // Repositories that need only the dispatcher and the API function depend on no preference.
      this.provideStreamsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideStreamsRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider));
      this.provideChatRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideChatRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider));
      this.provideSelfRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideSelfRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider, provideSelfPreferenceProvider));
      this.provideBillingRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideBillingRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider));
      this.provideMeetingsRepositoryProvider = DoubleCheck.provider(RepositoriesModule_ProvideMeetingsRepositoryFactory.create(repositoriesModuleParam, provideRegistrationDispatcherRepositoryProvider, provideApiProvider));
    }

    @Override
    public Config config() {
      // Returns the Config given to the builder, without going through configProvider.
      return config;
    }

    @Override
    public RegistrationRepository provideRegistrationRepository() {
      // The first call builds the repository and any dependencies not yet cached, and later calls
      // return that same instance.
      return provideRegistrationRepositoryProvider.get();
    }

    @Override
    public ServicesRepository provideServicesRepository() {
      return provideServicesRepositoryProvider.get();
    }

    @Override
    public UsersRepository provideUsersRepository() {
      return provideUsersRepositoryProvider.get();
    }

    @Override
    public VideoCallsRepository provideVideoCallsRepository() {
      // Like the other accessors, this delegates to a DoubleCheck provider, so repeated calls
      // return one shared repository per component.
      return provideVideoCallsRepositoryProvider.get();
    }

    @Override
    public StreamsRepository provideStreamsRepository() {
      return provideStreamsRepositoryProvider.get();
    }

    @Override
    public ChatRepository provideChatRepository() {
      return provideChatRepositoryProvider.get();
    }

    @Override
    public SelfRepository provideSelfRepository() {
      return provideSelfRepositoryProvider.get();
    }

    @Override
    public BillingRepository provideBillingRepository() {
      return provideBillingRepositoryProvider.get();
    }

    @Override
    public MeetingsRepository provideMeetingsRepository() {
      // The first call triggers the dispatcher module method and, if it has not run yet, creation
      // of the API function and RetrofitManager.
      return provideMeetingsRepositoryProvider.get();
    }
  }
}

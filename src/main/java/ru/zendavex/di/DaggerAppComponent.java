/*
 * Dagger dependency graph for the app, built from an Application and two upstream components,
 * ReposComponent and LogicComponent. The builder takes all three, and build() refuses to proceed
 * unless each was set. It then creates a CommonModule and wires every provider once in
 * initialize(). The analytics use case and AppModelFactory are cached per component, while view
 * models are created anew on each request. A two-entry map from ViewModel class to provider feeds
 * AppModelFactory. The four inject methods then set fields on app startup code, a service and two
 * billing fragments.
 */
package ru.zendavex.di;

import static dagger.internal.Preconditions.checkBuilderRequirement;
import static dagger.internal.Preconditions.checkNotNull;
import static dagger.internal.Preconditions.checkNotNullFromComponent;

import android.app.Application;

import androidx.lifecycle.ViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;

import java.util.Map;

import javax.inject.Provider;

import lib.logic.di.LogicComponent;
import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.logic.usecases.billing.BillingUseCase;
import lib.logic.usecases.profile.main.MainProfileUseCase;
import lib.repos.di.ReposComponent;
import lib.repos.repositories.registration.RegistrationRepository;

import ru.zendavex.app.ModulesInitialization;
import ru.zendavex.app.ModulesInitialization_MembersInjector;
import ru.zendavex.backend.AccountService;
import ru.zendavex.backend.AccountService_MembersInjector;
import ru.zendavex.di.modules.common.CommonModule;
import ru.zendavex.di.modules.common.CommonModule_ProvideAppAnalyticsUseCaseFactory;
import ru.zendavex.di.modules.viewmodels.AppModelFactory;
import ru.zendavex.di.modules.viewmodels.AppModelFactory_Factory;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment_MembersInjector;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogViewModel;
import ru.zendavex.ui.billing.premium.BuyPremiumDialogViewModel_Factory;
import ru.zendavex.ui.billing.trial.TrialVipFragment;
import ru.zendavex.ui.billing.trial.TrialVipFragment_MembersInjector;
import ru.zendavex.ui.billing.trial.TrialVipViewModel;
import ru.zendavex.ui.billing.trial.TrialVipViewModel_Factory;

public final class DaggerAppComponent {
  /**
   * Not instantiable; builder() is the only way in.
   */
  private DaggerAppComponent() {}

  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * All three fields start null, and each with() overload rejects a null argument at once via
   * checkNotNull. The overloads differ only by parameter type.
   */
  private static final class Builder implements AppComponent.Builder {
    private LogicComponent logicComponent;

    private ReposComponent reposComponent;

    private Application with;

    @Override
    public Builder with(Application app) {
      this.with = checkNotNull(app);
      return this;
    }

    @Override
    public Builder with(ReposComponent repoDeps) {
      this.reposComponent = checkNotNull(repoDeps);
      return this;
    }

    @Override
    public Builder with(LogicComponent logicDataDeps) {
      this.logicComponent = checkNotNull(logicDataDeps);
      return this;
    }

    @Override
    public AppComponent build() {
      // checkBuilderRequirement throws IllegalStateException naming the missing type, so a graph
      // is never built with an absent dependency.
      checkBuilderRequirement(with, Application.class);
      checkBuilderRequirement(reposComponent, ReposComponent.class);
      checkBuilderRequirement(logicComponent, LogicComponent.class);
      return new AppComponentImpl(new CommonModule(), reposComponent, logicComponent, with);
    }
  }

  private static final class AppComponentImpl implements AppComponent {
    private final ReposComponent reposComponent;

    private final LogicComponent logicComponent;

    private final AppComponentImpl appComponentImpl = this;

    /**
     * Wraps the one Application passed to the builder and returns that same object on every get().
     */
    private Provider<Application> withProvider;

    private Provider<RegistrationRepository> provideRegistrationRepositoryProvider;

    private Provider<AnalyticsUseCase> provideAppAnalyticsUseCaseProvider;

    private Provider<BillingUseCase> provideBillingUseCaseProvider;

    private Provider<BuyPremiumDialogViewModel> buyPremiumDialogViewModelProvider;

    private Provider<MainProfileUseCase> provideMainProfileUseCaseProvider;

    private Provider<TrialVipViewModel> trialVipViewModelProvider;

    /**
     * Keyed by ViewModel class, so AppModelFactory can look up the provider for whichever class a
     * fragment asks for.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelsMapProvider;

    /**
     * Wrapped in DoubleCheck, so every injected fragment receives the same AppModelFactory
     * instance.
     */
    private Provider<AppModelFactory> appModelFactoryProvider;

    private AppComponentImpl(CommonModule commonModuleParam, ReposComponent reposComponentParam,
        LogicComponent logicComponentParam, Application withParam) {
      this.reposComponent = reposComponentParam;
      this.logicComponent = logicComponentParam;
      initialize(commonModuleParam, reposComponentParam, logicComponentParam, withParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final CommonModule commonModuleParam,
        final ReposComponent reposComponentParam, final LogicComponent logicComponentParam,
        final Application withParam) {
      // Providers are assigned in dependency order: each factory call reads fields set on earlier
      // lines, and reordering them would pass null providers into the factories.
      this.withProvider = InstanceFactory.create(withParam);
      this.provideRegistrationRepositoryProvider = new ProvideRegistrationRepositoryProvider(reposComponentParam);
      // DoubleCheck builds the analytics use case lazily on the first get(), from the Application
      // and the registration repository, and returns that cached instance afterwards.
      this.provideAppAnalyticsUseCaseProvider = DoubleCheck.provider(CommonModule_ProvideAppAnalyticsUseCaseFactory.create(commonModuleParam, withProvider, provideRegistrationRepositoryProvider));
      this.provideBillingUseCaseProvider = new ProvideBillingUseCaseProvider(logicComponentParam);
      // Not wrapped in DoubleCheck, so each get() creates a new BuyPremiumDialogViewModel. Its
      // billing use case is fetched from LogicComponent each time.
      this.buyPremiumDialogViewModelProvider = BuyPremiumDialogViewModel_Factory.create(withProvider, provideBillingUseCaseProvider);
      this.provideMainProfileUseCaseProvider = new ProvideMainProfileUseCaseProvider(logicComponentParam);
      this.trialVipViewModelProvider = TrialVipViewModel_Factory.create(withProvider, provideMainProfileUseCaseProvider, provideBillingUseCaseProvider);
      // builder(2) is sized for exactly the two entries below. The raw Provider casts let typed
      // view-model providers sit in a map whose values are Provider<ViewModel>.
      this.viewModelsMapProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(2)
          .put(BuyPremiumDialogViewModel.class, (Provider) buyPremiumDialogViewModelProvider)
          .put(TrialVipViewModel.class, (Provider) trialVipViewModelProvider)
          .build();
      this.appModelFactoryProvider = DoubleCheck.provider((Provider) AppModelFactory_Factory.create(viewModelsMapProvider));
    }

    @Override
    public void inject(ModulesInitialization modulesInitialization) {
      injectModulesInitialization(modulesInitialization);
    }

    @Override
    public void inject(AccountService accountService) {
      injectAccountService(accountService);
    }

    @Override
    public void inject(BuyPremiumDialogFragment buyPremiumDialogFragment) {
      injectBuyPremiumDialogFragment(buyPremiumDialogFragment);
    }

    @Override
    public void inject(TrialVipFragment trialVipFragment) {
      injectTrialVipFragment(trialVipFragment);
    }

    /**
     * The init and network-state use cases are fetched straight from LogicComponent on each call.
     * checkNotNullFromComponent throws a NullPointerException if the component returns null, while
     * analytics comes from the cached provider.
     */
    private ModulesInitialization injectModulesInitialization(ModulesInitialization instance) {
      ModulesInitialization_MembersInjector.injectInitUseCase(instance, checkNotNullFromComponent(logicComponent.provideInitUseCase()));
      ModulesInitialization_MembersInjector.injectAnalyticsUseCase(instance, provideAppAnalyticsUseCaseProvider.get());
      ModulesInitialization_MembersInjector.injectNetworkStateUseCase(instance, checkNotNullFromComponent(logicComponent.provideNetworkStateUseCase()));
      return instance;
    }

    private AccountService injectAccountService(AccountService instance) {
      // Calls ReposComponent directly rather than going through
      // provideRegistrationRepositoryProvider, with the same null check.
      AccountService_MembersInjector.injectRegistrationRepository(instance, checkNotNullFromComponent(reposComponent.provideRegistrationRepository()));
      return instance;
    }

    private BuyPremiumDialogFragment injectBuyPremiumDialogFragment(
        BuyPremiumDialogFragment instance) {
      // Both fragments receive the single cached AppModelFactory, and through it the same map of
      // view-model providers.
      BuyPremiumDialogFragment_MembersInjector.injectAppModelFactory(instance, appModelFactoryProvider.get());
      return instance;
    }

    private TrialVipFragment injectTrialVipFragment(TrialVipFragment instance) {
      TrialVipFragment_MembersInjector.injectAppModelFactory(instance, appModelFactoryProvider.get());
      return instance;
    }

    /**
     * Adapts a ReposComponent method to Provider. Each get() calls the component again and caches
     * nothing, so any reuse of instances is up to ReposComponent.
     */
    private static final class ProvideRegistrationRepositoryProvider implements Provider<RegistrationRepository> {
      private final ReposComponent reposComponent;

      ProvideRegistrationRepositoryProvider(ReposComponent reposComponent) {
        this.reposComponent = reposComponent;
      }

      @Override
      public RegistrationRepository get() {
        return checkNotNullFromComponent(reposComponent.provideRegistrationRepository());
      }
    }

    /**
     * Same uncached adapter pattern for LogicComponent's main profile use case, which feeds
     * TrialVipViewModel.
     */
    private static final class ProvideMainProfileUseCaseProvider implements Provider<MainProfileUseCase> {
      private final LogicComponent logicComponent;

      ProvideMainProfileUseCaseProvider(LogicComponent logicComponent) {
        this.logicComponent = logicComponent;
      }

      @Override
      public MainProfileUseCase get() {
        return checkNotNullFromComponent(logicComponent.provideMainProfileUseCase());
      }
    }

    /**
     * Shared by both view-model factories. Each get() asks LogicComponent again, with the same
     * null check.
     */
    private static final class ProvideBillingUseCaseProvider implements Provider<BillingUseCase> {
      private final LogicComponent logicComponent;

      ProvideBillingUseCaseProvider(LogicComponent logicComponent) {
        this.logicComponent = logicComponent;
      }

      @Override
      public BillingUseCase get() {
        return checkNotNullFromComponent(logicComponent.provideBillingUseCase());
      }
    }
  }
}

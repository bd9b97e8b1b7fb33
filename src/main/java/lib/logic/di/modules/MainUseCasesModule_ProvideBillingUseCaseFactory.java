/*
 * Supplies BillingUseCase to Dagger from four inputs: the Application, a BillingRepository, a list
 * of BillingPayModel and an AnalyticsUseCase. get() reads each provider and hands the values to
 * MainUseCasesModule.provideBillingUseCase through the static method, which also rejects a null
 * result.
 */
package lib.logic.di.modules;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import lib.logic.usecases.analytics.AnalyticsUseCase;
import lib.logic.usecases.billing.BillingPayModel;
import lib.logic.usecases.billing.BillingUseCase;
import lib.repos.repositories.billing.BillingRepository;

public final class MainUseCasesModule_ProvideBillingUseCaseFactory implements Factory<BillingUseCase> {
  private final MainUseCasesModule module;

  private final Provider<Application> appProvider;

  private final Provider<BillingRepository> billingRepositoryProvider;

  /**
   * The wildcard type lets any list whose elements extend BillingPayModel be supplied.
   */
  private final Provider<List<? extends BillingPayModel>> payModelsProvider;

  private final Provider<AnalyticsUseCase> analyticsUseCaseProvider;

  public MainUseCasesModule_ProvideBillingUseCaseFactory(MainUseCasesModule module,
      Provider<Application> appProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<List<? extends BillingPayModel>> payModelsProvider,
      Provider<AnalyticsUseCase> analyticsUseCaseProvider) {
    this.module = module;
    this.appProvider = appProvider;
    this.billingRepositoryProvider = billingRepositoryProvider;
    this.payModelsProvider = payModelsProvider;
    this.analyticsUseCaseProvider = analyticsUseCaseProvider;
  }

  @Override
  public BillingUseCase get() {
    // Java evaluates the arguments left to right, so the providers are asked in this order, and
    // every get() asks all four again with no caching.
    return provideBillingUseCase(module, appProvider.get(), billingRepositoryProvider.get(), payModelsProvider.get(), analyticsUseCaseProvider.get());
  }

  public static MainUseCasesModule_ProvideBillingUseCaseFactory create(MainUseCasesModule module,
      Provider<Application> appProvider,
      Provider<BillingRepository> billingRepositoryProvider,
      Provider<List<? extends BillingPayModel>> payModelsProvider,
      Provider<AnalyticsUseCase> analyticsUseCaseProvider) {
    // A static entry point that builds the factory from its providers, doing only what the
    // constructor does.
    return new MainUseCasesModule_ProvideBillingUseCaseFactory(module, appProvider, billingRepositoryProvider, payModelsProvider, analyticsUseCaseProvider);
  }

  public static BillingUseCase provideBillingUseCase(MainUseCasesModule instance, Application app,
      BillingRepository repository, List<? extends BillingPayModel> payModels,
      AnalyticsUseCase analyticsUseCase) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(instance.provideBillingUseCase(app, repository, payModels, analyticsUseCase));
  }
}

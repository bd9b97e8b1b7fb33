/*
 * Declares the app-level Dagger graph. It takes the Application as a bound instance, reads
 * whatever the repos and logic components expose, and adds the common and billing view-model
 * modules. Each inject method fills the @Inject fields of one listed class. ModulesInitialization
 * builds this graph and injects itself first.
 */
package ru.zendavex.di

import android.app.Application
import dagger.BindsInstance
import dagger.Component
import lib.logic.di.LogicComponent
import lib.repos.di.ReposComponent
import ru.zendavex.app.ModulesInitialization
import ru.zendavex.backend.AccountService
import ru.zendavex.di.modules.common.CommonModule
import ru.zendavex.di.modules.viewmodels.BillingViewModelsModule
import ru.zendavex.ui.billing.premium.BuyPremiumDialogFragment
import ru.zendavex.ui.billing.trial.TrialVipFragment

/**
 * App graph on top of the repository and logic components.
 */
@AppScope
@Component(
    dependencies = [ReposComponent::class, LogicComponent::class],
    modules = [
        CommonModule::class,
        BillingViewModelsModule::class
    ]
)
interface AppComponent {
    fun inject(modulesInitialization: ModulesInitialization)
    fun inject(accountService: AccountService)
    fun inject(buyPremiumDialogFragment: BuyPremiumDialogFragment)
    fun inject(trialVipFragment: TrialVipFragment)

    /**
     * All three with() calls are needed before build(). Dagger's generated builder throws
     * IllegalStateException when a component dependency or bound instance has not been set.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun with(app: Application): Builder

        fun with(repoDeps: ReposComponent): Builder

        fun with(logicDataDeps: LogicComponent): Builder

        fun build(): AppComponent
    }
}

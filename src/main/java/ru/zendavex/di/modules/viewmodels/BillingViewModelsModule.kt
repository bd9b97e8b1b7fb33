/*
 * Adds the two billing ViewModels to the AppViewModelsNamed map, keyed by class, and exposes
 * AppModelFactory as the ViewModelProvider.Factory.
 */
package ru.zendavex.di.modules.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

import ru.zendavex.di.ViewModelKey
import ru.zendavex.ui.billing.premium.BuyPremiumDialogViewModel
import ru.zendavex.ui.billing.trial.TrialVipViewModel

@Module
abstract class BillingViewModelsModule {

    /**
     * This qualifier must match the one on AppModelFactory's constructor, or the entry goes into a
     * different map that the factory never sees.
     */
    @Binds
    @IntoMap
    @ViewModelKey(BuyPremiumDialogViewModel::class)
    @AppViewModelsNamed
    abstract fun bindBuyPremiumDialogViewModel(viewModel: BuyPremiumDialogViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TrialVipViewModel::class)
    @AppViewModelsNamed
    abstract fun bindTrialVipViewModel(viewModel: TrialVipViewModel): ViewModel

    @Binds
    abstract fun bindViewModelFactory(factory: AppModelFactory): ViewModelProvider.Factory
}

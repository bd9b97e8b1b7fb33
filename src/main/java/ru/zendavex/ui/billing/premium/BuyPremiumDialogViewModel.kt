/*
 * Connects to the billing service when the view model is created and, each time it reports a
 * connection, loads subscription details and publishes the week, month and three-month products in
 * that order, or an error message. It also watches the shared purchase state and turns it into a
 * progress flag, an error text or a close signal. Close, progress and error go through conflated
 * channels, so an unread value is replaced by the next one. Products go through a replayed shared
 * flow, so a late collector still gets the last list.
 */
package ru.zendavex.ui.billing.premium

import android.app.Activity
import android.app.Application
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.ProductDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sirenapp.app.R
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import lib.base.ui.viewmodels.BaseViewModel
import lib.logic.usecases.billing.BillingPurchaseState
import lib.logic.usecases.billing.BillingServiceState
import lib.logic.usecases.billing.BillingType
import lib.logic.usecases.billing.BillingUseCase
import lib.repos.models.Error
import lib.repos.models.Success
import ru.zendavex.extensions.BillingPayModels
import ru.zendavex.ui.billing.trial.TrialVipViewModel

class BuyPremiumDialogViewModel @Inject constructor(
    private val application: Application,
    private val billingUseCase: BillingUseCase
) : BaseViewModel() {

    /**
     * A conflated channel never suspends on send, and each value reaches only one collector.
     */
    private val _close = Channel<Boolean>(Channel.CONFLATED)
    val close: Flow<Boolean> = _close.receiveAsFlow()

    private val _isProgress = Channel<Boolean>(Channel.CONFLATED)
    val isProgress: Flow<Boolean> = _isProgress.receiveAsFlow()

    private val _error = Channel<String>(Channel.CONFLATED)
    val error: Flow<String> = _error.receiveAsFlow()

    /**
     * Replay of 1 lets a screen that subscribes after loading still get the list, and DROP_OLDEST
     * keeps emit from suspending.
     */
    private val _products = MutableSharedFlow<List<ProductDetails>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val products: Flow<List<ProductDetails>> = _products.asSharedFlow()

    /**
     * Kept so that a repeated call can cancel or check the earlier coroutine before starting a new
     * one.
     */
    private var startJob: Job? = null
    private var detailsJob: Job? = null
    private var buyJob: Job? = null

    init {
        startBilling()
    }

    private fun startBilling() {
        startJob?.cancel()
        startJob = viewModelScope.launch {
            // Both child coroutines belong to startJob, so cancelling it stops both connection
            // watching and purchase watching.
            launch {
                // Every Connected state, including one after a reconnect, triggers a fresh load,
                // and mapNotNull drops all other states.
                billingUseCase.start().mapNotNull { it as? BillingServiceState.Connected }.collect {
                    getSkuDetails()
                }
            }
            launch {
                billingUseCase.purchase.collect { state ->
                    _isProgress.send(state is BillingPurchaseState.Progress)

                    when (state) {
                        is BillingPurchaseState.Failed -> {
                            _error.send(application.getString(R.string.err_market_error))

                            val crashlytics = FirebaseCrashlytics.getInstance()
                            crashlytics.log("${TrialVipViewModel::class} payment failed: ${state.type}")
                        }
                        is BillingPurchaseState.Success -> {
                            _close.send(true)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun getSkuDetails() {
        // Cancelling the earlier load first means that a slow older result cannot emit after a
        // newer one.
        detailsJob?.cancel()
        detailsJob = viewModelScope.launch {
            val data = billingUseCase.getProductsDetails(BillingType.Subscription)

            when (data) {
                is Success -> {
                    // Slots: week, month, three months
                    val result = arrayOfNulls<ProductDetails>(3)

                    // Products with any other id are ignored, and a repeated id overwrites the
                    // same slot.
                    data.value.forEach {
                        when (it.productId) {
                            BillingPayModels.PREMIUM_ACCOUNT_FOR_WEEK.key -> result[0] = it
                            BillingPayModels.PREMIUM_ACCOUNT_FOR_MONTH.key -> result[1] = it
                            BillingPayModels.PREMIUM_ACCOUNT_FOR_THREE_MONTHS.key -> result[2] = it
                        }
                    }

                    val product = result.filterNotNull()
                    // For example, if the three-month product is missing, filterNotNull leaves 2
                    // items, so an error is sent instead of a partial list.
                    if (product.size == 3) {
                        _products.emit(product)
                    } else {
                        _error.send(application.getString(R.string.err_unknown))

                        val crashlytics = FirebaseCrashlytics.getInstance()
                        crashlytics.log("${TrialVipViewModel::class} billing data not found!")
                    }
                }
                is Error -> _error.send(data.type.toString())
                null -> _error.send(application.getString(R.string.err_unknown))
            }
        }
    }

    fun buyProduct(activity: Activity, product: ProductDetails) {
        // A second tap while the billing flow is still launching is ignored. The purchase result
        // arrives later through the purchase collector in startBilling.
        if (buyJob?.isActive == true) return

        buyJob = viewModelScope.launch {
            val data = billingUseCase.launchBilling(activity, product)
            if (data is Error) {

            }

        }
    }
}

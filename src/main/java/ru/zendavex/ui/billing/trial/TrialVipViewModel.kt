/*
 * Runs a one-product subscription offer screen. On creation it connects to billing, and each time
 * the service reports Connected it loads the user profile and the subscription products, picks one
 * product by gender and publishes it. Purchase states from the billing use case become progress,
 * close and error events. buyProduct starts the purchase for the last published product. The
 * close, progress and error channels are conflated, so a slow collector sees only the latest
 * value, while product replays its last value to new collectors.
 */
package ru.zendavex.ui.billing.trial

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
import lib.logic.usecases.profile.main.MainProfileUseCase
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.constants.parameters.Gender
import ru.zendavex.extensions.BillingPayModels
import ru.zendavex.extensions.findIn

class TrialVipViewModel @Inject constructor(
    private val application: Application,
    private val mainProfileUseCase: MainProfileUseCase,
    private val billingUseCase: BillingUseCase
) : BaseViewModel() {

    /**
     * Each job is cancelled or checked before it is replaced, so at most one run of each task is
     * active at a time.
     */
    private var startJob: Job? = null
    private var detailsJob: Job? = null
    private var buyJob: Job? = null

    private val _close = Channel<Boolean>(Channel.CONFLATED)
    val close: Flow<Boolean> = _close.receiveAsFlow()

    private val _isProgress = Channel<Boolean>(Channel.CONFLATED)
    val isProgress: Flow<Boolean> = _isProgress.receiveAsFlow()

    private val _error = Channel<String>(Channel.CONFLATED)
    val error: Flow<String> = _error.receiveAsFlow()

    private val _product = MutableSharedFlow<ProductDetails>(1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val product: Flow<ProductDetails> = _product.asSharedFlow()

    /**
     * Null until getSkuDetails has emitted a product. buyProduct depends on it.
     */
    private val productDetails: ProductDetails?
        get() = _product.replayCache.firstOrNull()

    init {
        startBilling()
    }

    private fun startBilling() {
        startJob?.cancel()
        // Both collections run as children of startJob, so cancelling startJob stops both.
        startJob = viewModelScope.launch {
            launch {
                billingUseCase.start()
                    .mapNotNull { it as? BillingServiceState.Connected }
                    .collect { getSkuDetails() }
            }
            launch {
                billingUseCase.purchase.collect {
                    // Progress is sent for every state, so a Success or Failed state sends false
                    // and ends the progress indicator.
                    _isProgress.send(it is BillingPurchaseState.Progress)
                    when (it) {
                        is BillingPurchaseState.Success -> _close.trySend(true)
                        is BillingPurchaseState.Failed -> {
                            // The user sees a generic market error, while the specific failure
                            // type goes only to the Crashlytics log.
                            _error.send(application.getString(R.string.err_market_error))
                            FirebaseCrashlytics.getInstance().log("${TrialVipViewModel::class} payment failed: ${it.type}")
                        }
                        else -> {}
                    }
                }
            }
        }

    }

    private fun getSkuDetails() {
        detailsJob?.cancel()
        detailsJob = viewModelScope.launch {
            val profile = mainProfileUseCase.getProfile()

            when (profile) {
                is Error -> _error.send(profile.type.toString())
                is Success -> {
                    val result = billingUseCase.getProductsDetails(BillingType.Subscription)
                    when (result) {
                        is Error -> _error.send(result.type.toString())
                        // A null products result is reported the same way as an unknown error.
                        null -> _error.send(application.getString(R.string.err_unknown))
                        is Success -> {
                            // Gender.Man selects the 1299 model, and every other gender value
                            // selects the 399 model.
                            val model = when (profile.value.gender) {
                                Gender.Man -> BillingPayModels.PREMIUM_ACCOUNT_FOR_1_MONTH_1299
                                else -> BillingPayModels.PREMIUM_ACCOUNT_FOR_1_MONTH_399
                            }
                            // findIn gives null when the chosen model is missing from the loaded
                            // list, and that case is reported as an unknown error.
                            val product = model.findIn(result.value)
                            if (product != null)
                                _product.emit(product)
                            else _error.send(application.getString(R.string.err_unknown))
                        }
                    }
                }
            }
        }
    }

    fun buyProduct(activity: Activity) {
        // A repeated tap while the previous billing launch is still running is ignored.
        if (buyJob?.isActive == true) return
        // If no product has been published yet, the purchase cannot start, so an error is sent
        // instead.
        val details = productDetails ?: run {
            _error.trySend(application.getString(R.string.err_unknown))
            return
        }
        // The purchase outcome does not come back here. It arrives through the purchase flow
        // collected in startBilling.
        buyJob = viewModelScope.launch { billingUseCase.launchBilling(activity, details) }
    }
}

/*
 * Wraps the Play Billing client for the app's pay models. It connects on start(), exposes the
 * connection state as a StateFlow, and exposes purchase progress and errors as conflated channels
 * read as flows. Product details are queried per BillingType for every configured key and cached
 * under a mutex. Purchases come from two sources: the client's listener and a sweep that repeats
 * every three minutes once connected. Each one goes through setPayment, which reports the token
 * and price to the backend and then consumes a one-time item or acknowledges a subscription.
 */
package lib.logic.usecases.billing

import android.app.Activity
import android.app.Application
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import lib.logic.usecases.analytics.AnalyticsUseCase
import lib.logic.usecases.analytics.ErrorsAnalyticsModel
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.NetworkError
import lib.repos.models.ServicesError
import lib.repos.models.Success
import lib.repos.repositories.billing.BillingRepository
import lib.repos.services.api.models.request.billing.PaymentRequest

/**
 * Owns one BillingClient for its lifetime. All background work runs in a scope built on the
 * injected dispatcher, so end() can cancel that work while the scope itself stays usable.
 */
class BillingUseCaseImpl(
    private val app: Application,
    private val dispatcher: CoroutineDispatcher,
    private val billingRepository: BillingRepository,
    private val payModels: List<BillingPayModel>,
    private val analyticsUseCase: AnalyticsUseCase,
) : BillingUseCase {

    /**
     * Starts at None, becomes Connected or Disconnected from the listener callbacks, and returns
     * to None in end(); tryEmit on a MutableStateFlow never fails.
     */
    private val _state = MutableStateFlow<BillingServiceState>(BillingServiceState.None)
    /**
     * Conflated, so a slow collector sees only the newest state: Progress followed quickly by
     * Success leaves just Success, and sends never suspend.
     */
    private val _purchase = Channel<BillingPurchaseState>(Channel.CONFLATED)
    /**
     * Also conflated, so trySend from the non-suspending connection callbacks never fails for lack
     * of capacity; older unread errors are dropped.
     */
    private val _errors = Channel<Error>(Channel.CONFLATED)

    private val scope = CoroutineScope(dispatcher)
    /**
     * Serialises getProductsDetails, so a second caller for the same type waits for the first
     * query and then reads its cached result.
     */
    private val productsDetailsMutex = Mutex()
    /**
     * Filled only from successful queries that returned a non-null list; nothing here removes
     * entries, so details are fetched at most once per type unless the cached list is empty.
     */
    private val productsDetailsItems = mutableMapOf<BillingType, List<ProductDetails>>()
    /**
     * Set before startConnection and cleared by either listener callback or by end(), so repeated
     * start() calls during a pending connection attempt don't start another one.
     */
    private val isReadyInProgress = AtomicBoolean(false)

    /**
     * Every purchase update, including those following launchBilling, is routed to
     * onPurchasesUpdated.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(app)
        .setListener(::onPurchasesUpdated)
        .enablePendingPurchases()
        .build()

    private val stateListener = object : BillingClientStateListener {

        override fun onBillingServiceDisconnected() {
            Log.d(TAG, "onBillingServiceDisconnected()")
            // Clearing the flag lets the next start() call attempt a new connection.
            isReadyInProgress.set(false)

            onBillingDisconnected()
        }

        override fun onBillingSetupFinished(resultItem: BillingResult) {
            Log.d(TAG, "onBillingSetupFinished($resultItem)")
            isReadyInProgress.set(false)

            // Any setup code other than OK is treated as a disconnection and reported on errors
            // with its code and debug message.
            when (resultItem.responseCode) {
                BillingClient.BillingResponseCode.OK -> onBillingConnected(resultItem)
                else -> onBillingDisconnected(resultItem)
            }
        }
    }

    /**
     * The sweep jobs are kept so checkPayments won't start a second query of a type while one is
     * still running.
     */
    private var checkSubsJob: Job? = null
    private var checkPurchaseJob: Job? = null
    /**
     * Kept so autoCheckPurchase can cancel the previous loop before starting a new one.
     */
    private var checkPaymentsAutoJob: Job? = null

    /**
     * receiveAsFlow hands each value to only one collector; several collectors would split the
     * values between them.
     */
    override val errors: Flow<Error> = _errors.receiveAsFlow()
    override val purchase: Flow<BillingPurchaseState> = _purchase.receiveAsFlow()

    /**
     * The same state flow is returned whether or not a connection was started; callers learn of
     * Connected through it.
     */
    override fun start(): Flow<BillingServiceState> {
        if (!billingClient.isReady && !isReadyInProgress.get()) {
            isReadyInProgress.set(true)
            billingClient.startConnection(stateListener)
        }

        return _state.asStateFlow()
    }

    /**
     * Order: flag cleared, connection ended, then pending purchase handling and the sweep loop
     * cancelled, then state reset to None.
     */
    override fun end() {
        isReadyInProgress.set(false)
        billingClient.endConnection()
        scope.coroutineContext.cancelChildren()

        _state.tryEmit(BillingServiceState.None)
    }

    override suspend fun getProductsDetails(item: BillingType): Data<List<ProductDetails>> {
        productsDetailsMutex.withLock {
            // An empty cached list counts as a miss and triggers a fresh query.
            val productDetails = productsDetailsItems[item]?.toList()
            if (!productDetails.isNullOrEmpty()) {
                return Success(productDetails)
            }

            val productType = when (item) {
                BillingType.Purchase -> BillingClient.ProductType.INAPP
                BillingType.Subscription -> BillingClient.ProductType.SUBS
            }
            val paramsList = mutableListOf<QueryProductDetailsParams.Product>()
            // Every pay model key is requested with the product type of the asked BillingType, so
            // both types send the same id list.
            payModels.forEach {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it.key)
                    .setProductType(productType)
                    .build()
                    .let { item ->
                        paramsList.add(item)
                    }
            }
            val productParams = QueryProductDetailsParams.newBuilder()
                .setProductList(paramsList)
                .build()
            // The suspending query runs on the injected dispatcher while the lock is still held.
            val result = withContext(dispatcher) {
                billingClient.queryProductDetails(productParams)
            }

            return if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val productsList = result.productDetailsList
                // Builds a log line only, e.g. "id: offer1, offer2" per product, or "none" when
                // there are no subscription offers.
                val jobDetails = productsList?.joinToString { product ->
                    "${product.productId}: ${product.subscriptionOfferDetails?.joinToString { it.toString() } ?: "none"}"
                }
                Log.d(TAG, "getProductsDetails($jobDetails)")

                // A null list gives Empty and caches nothing, so the next call queries again.
                if (productsList == null) {
                    Empty
                } else {
                    productsDetailsItems[item] = productsList
                    Success(productsList)
                }
            } else {
                // On a non-OK code the cache is left untouched, the debug message goes to
                // analytics, and the code is returned as a GoogleBilling error.
                analyticsUseCase.logFirebase(
                    ErrorsAnalyticsModel.Message(message = "getSkuDetail: ${result.billingResult.debugMessage}")
                )
                Error(
                    ServicesError
                        .GoogleBilling(
                            code = result.billingResult.responseCode,
                            message = result.billingResult.debugMessage,
                        )
                )
            }
        }
    }

    /**
     * OK means only that the purchase UI was launched. The real outcome arrives later through
     * onPurchasesUpdated, not through this return value.
     */
    override suspend fun launchBilling(activity: Activity, item: ProductDetails): Data<Unit> {
        val productDetailsParamsList = listOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(item)
                .setOfferToken(item.getFirstSubOfferToken() ?: "")
                .build(),
        )
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
        val result = billingClient.launchBillingFlow(activity, billingFlowParams)

        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {}
            // An already owned item counts as a successful purchase
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Conflated send doesn't suspend; collectors get Success without any backend call
                // or onPurchasesUpdated round trip.
                _purchase.send(BillingPurchaseState.Success)
            }

            else -> {
                analyticsUseCase.logFirebase(
                    ErrorsAnalyticsModel.Message(message = "launchBilling: ${result.debugMessage}")
                )
                // Other codes return an Error and send nothing on the purchase channel.
                return Error(
                    ServicesError
                        .GoogleBilling(
                            code = result.responseCode,
                            message = result.debugMessage,
                        )
                )
            }
        }

        return Success(Unit)
    }

    override suspend fun consumePurchase(item: Purchase): Data<String> {
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(item.purchaseToken)
            .build()
        val result = withContext(dispatcher) {
            billingClient.consumePurchase(consumeParams)
        }

        return if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Prefers the token reported by the consume result and falls back to the purchase's
            // own token.
            Success(result.purchaseToken ?: item.purchaseToken)
        } else {
            analyticsUseCase.logFirebase(
                ErrorsAnalyticsModel.Message(message = "consumePurchase: ${result.billingResult.debugMessage}")
            )
            Error(
                ServicesError
                    .GoogleBilling(
                        code = result.billingResult.responseCode,
                        message = result.billingResult.debugMessage,
                    )
            )
        }
    }

    override suspend fun acknowledgePurchase(item: Purchase): Data<Unit> {
        // Pending or other non-purchased states return Empty without contacting the client.
        if (item.purchaseState != Purchase.PurchaseState.PURCHASED) {
            return Empty
        }

        // An acknowledged purchase returns Success without another call, so repeating this for the
        // same purchase is harmless.
        if (item.isAcknowledged) {
            return Success(Unit)
        }

        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(item.purchaseToken)
            .build()
        val result = withContext(dispatcher) {
            billingClient.acknowledgePurchase(params)
        }

        return if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            Success(Unit)
        } else {
            analyticsUseCase.logFirebase(
                ErrorsAnalyticsModel.Message(message = "acknowledgePurchase: ${result.debugMessage}")
            )
            Error(
                ServicesError
                    .GoogleBilling(
                        code = result.responseCode,
                        message = result.debugMessage,
                    )
            )
        }
    }

    /**
     * Non-subscription models return false without a query. Otherwise true only if some returned
     * purchase lists the key and is acknowledged, so a subscription not yet confirmed by
     * setPayment counts as inactive, and a failed query also gives false.
     */
    override suspend fun isSubscriptionActive(item: BillingPayModel): Boolean {
        if (item.type != BillingType.Subscription) {
            return false
        }

        val subParams = QueryPurchasesParams.newBuilder()
            .setProductType(item.productType)
            .build()
        val result = withContext(dispatcher) {
            billingClient.queryPurchasesAsync(subParams)
        }

        return if (result.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            result.purchasesList.any {
                it.products.any { it == item.key } && it.isAcknowledged
            }
        } else {
            false
        }
    }

    /**
     * Finds the model's type by id, so an id not in payModels gives null. It then searches that
     * type's possibly cached details for the same id; an Error result also gives null.
     */
    private suspend fun getProductDetails(productId: String): ProductDetails? {
        val type = payModels.find { it.key == productId }
            ?.type
            ?: return null

        return when (val details = getProductsDetails(type)) {
            is Success -> details.value.find { it.productId == productId }
            is Error -> null
        }
    }

    private fun onBillingConnected(resultItem: BillingResult) {
        Log.d(TAG, "onBillingConnected($resultItem)")
        // Publishes Connected and then starts or restarts the periodic sweep.
        _state.tryEmit(BillingServiceState.Connected)

        autoCheckPurchase()
    }

    /**
     * Called with no argument when the service disconnects, so the reported error has a null code
     * and message.
     */
    private fun onBillingDisconnected(resultItem: BillingResult? = null) {
        Log.d(TAG, "onBillingDisconnected($resultItem)")
        _state.tryEmit(BillingServiceState.Disconnected)
        _errors.trySend(
            Error(ServicesError.GoogleBilling(resultItem?.responseCode, resultItem?.debugMessage))
        )
    }

    private fun onPurchasesUpdated(resultItem: BillingResult, purchases: List<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated($resultItem, $purchases)")
        // The client calls this outside any coroutine, while handling needs suspend calls, so the
        // work is launched in scope and end() cancels it.
        scope.launch {
            when (resultItem.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An OK result with a null list sends nothing at all.
                    purchases ?: return@launch
                    purchases.forEach { purchase ->
                        purchase.products.forEach { productId ->
                            val productDetail = getProductDetails(productId) ?: return@forEach

                            _purchase.send(BillingPurchaseState.Progress)

                            // Each product of each purchase is handled in turn: Progress, then
                            // Success, or Failed plus the error on both channels.
                            val data = setPayment(purchase, productId, productDetail)
                            when (data) {
                                is Error -> {
                                    _errors.send(data)
                                    _purchase.send(BillingPurchaseState.Failed(data.type))
                                }

                                is Success -> {
                                    _purchase.send(BillingPurchaseState.Success)
                                }
                            }
                        }
                    }
                }

                // A user cancellation sends Canceled only, with nothing on errors.
                BillingClient.BillingResponseCode.USER_CANCELED -> {
                    _purchase.send(BillingPurchaseState.Canceled)
                }

                else -> {
                    // Other codes are reported twice: as Failed wrapping NetworkError.Unknown, and
                    // as a GoogleBilling error.
                    _purchase.send(
                        BillingPurchaseState.Failed(
                            NetworkError.Unknown(
                                code = resultItem.responseCode,
                                message = resultItem.debugMessage,
                            )
                        )
                    )
                    _errors.send(
                        Error(
                            ServicesError.GoogleBilling(
                                code = resultItem.responseCode,
                                message = resultItem.debugMessage,
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Replays only PURCHASED, unacknowledged purchases of the given type through setPayment. A
     * failed query ends the job quietly, and results aren't sent on the purchase or errors
     * channels; setPayment's own analytics logging is the only trace of failures.
     */
    private fun setPayments(type: String): Job {
        Log.d(TAG, "setPayments($type)")
        return scope.launch {
            val subParams = QueryPurchasesParams.newBuilder().setProductType(type).build()
            val result = billingClient.queryPurchasesAsync(subParams)

            if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                return@launch
            }

            result.purchasesList
                .filter {
                    it.purchaseState == Purchase.PurchaseState.PURCHASED
                            && it.isAcknowledged == false
                }
                .forEach { purchase ->
                    purchase.products.forEach { productId ->
                        val productDetail = getProductDetails(productId) ?: return@forEach

                        // A purchase whose backend report or confirmation failed stays
                        // unacknowledged, so it passes the filter again on the next sweep and is
                        // resent.
                        setPayment(purchase, productId, productDetail)
                    }
                }
        }
    }

    private fun checkPayments() {
        // A sweep still running from the previous tick is left alone rather than duplicated.
        if (checkSubsJob?.isActive != true) {
            // The strings equal the values of BillingClient.ProductType.SUBS and INAPP.
            checkSubsJob = setPayments("subs")
        }

        if (checkPurchaseJob?.isActive != true) {
            checkPurchaseJob = setPayments("inapp")
        }
    }

    private fun autoCheckPurchase() {
        // Each successful connection cancels the previous loop, so reconnecting never leaves two
        // loops running.
        checkPaymentsAutoJob?.cancel()
        checkPaymentsAutoJob = scope.launch {
            while (true) {
                // The first check runs immediately, then every 3 × 60 × 1000 = 180,000 ms until
                // end() or the next connection cancels the loop.
                checkPayments()
                delay(3 * 60 * 1000)
            }
        }
    }

    private suspend fun setPayment(
        purchase: Purchase,
        product: String,
        productDetail: ProductDetails? = null,
    ): Data<BillingPurchaseState> {
        Log.d(TAG, "setPayment(${purchase.packageName}, $product, $productDetail)")
        // For subscriptions, the first offer's first phase with a positive price is used, skipping
        // zero-priced trial phases. For in-app items, the one-time offer price is used. Null
        // details or any other type give null price and currency.
        val priceData = when (productDetail?.productType) {
            BillingClient.ProductType.SUBS -> {
                productDetail
                    ?.subscriptionOfferDetails
                    ?.firstOrNull()
                    ?.pricingPhases
                    ?.pricingPhaseList
                    ?.firstOrNull { it.priceAmountMicros > 0 }
                    ?.run {
                        priceAmountMicros to priceCurrencyCode
                    }
            }

            BillingClient.ProductType.INAPP -> {
                productDetail
                    ?.oneTimePurchaseOfferDetails
                    ?.run {
                        priceAmountMicros to priceCurrencyCode
                    }
            }

            else -> null
        }
        // Micros become units by dividing by one million, e.g. 4_990_000 → 4.99.
        val paymentRequest = PaymentRequest(
            product = product,
            token = purchase.purchaseToken,
            currency = priceData?.second,
            price = priceData?.first
                ?.div(1_000_000.toDouble()),
        )

        // The backend is told first; if it fails, the purchase is neither consumed nor
        // acknowledged.
        val apiResult = billingRepository.setPayment(paymentRequest)
        if (apiResult is Error) {
            analyticsUseCase.logFirebase(
                ErrorsAnalyticsModel.Message(message = "Api: $product - $apiResult")
            )
            return apiResult
        }

        // Confirmation follows the pay model's type, not the product type in the details: Purchase
        // is consumed, Subscription is acknowledged, and an id missing from payModels gives a
        // Common error.
        val confirmResult = when (payModels.find { it.key == product }?.type) {
            BillingType.Purchase -> consumePurchase(purchase)
            BillingType.Subscription -> acknowledgePurchase(purchase)
            else -> Error(ErrorType.Common("Unknown product"))
        }
        // Any Success, including the consumed token, maps to
        // Success(BillingPurchaseState.Success). An Error is logged to analytics and returned as
        // is.
        return when (confirmResult) {
            is Success<*> -> {
                Success(BillingPurchaseState.Success)
            }

            is Error -> {
                analyticsUseCase.logFirebase(
                    ErrorsAnalyticsModel.Message(message = "Confirm: $product - $confirmResult")
                )
                confirmResult
            }
        }
    }

    companion object {
        private const val TAG = "BillingUseCase"
    }
}

/*
 * Contract for Play Billing operations. start returns a flow of connection states, products are
 * fetched by billing type, and a chosen ProductDetails is launched from an Activity. Purchase
 * outcomes and errors arrive on separate flows. A purchase can be checked for an active
 * subscription, consumed or acknowledged.
 */
package lib.logic.usecases.billing

import android.app.Activity

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

import kotlinx.coroutines.flow.Flow

import lib.repos.models.Data
import lib.repos.models.Error

interface BillingUseCase {
    open val errors: Flow<Error>
    open val purchase: Flow<BillingPurchaseState>

    open fun start(): Flow<BillingServiceState>

    open suspend fun getProductsDetails(billingItems: BillingType): Data<List<ProductDetails>>?

    open suspend fun isSubscriptionActive(item: BillingPayModel): Boolean

    open suspend fun launchBilling(
        activity: Activity,
        item: ProductDetails,
    ): Data<Unit>?

    // Потребление товара
    open suspend fun consumePurchase(item: Purchase): Data<String>?

    open fun end()

    // Подтверждение покупки
    open suspend fun acknowledgePurchase(item: Purchase): Data<Unit>
}

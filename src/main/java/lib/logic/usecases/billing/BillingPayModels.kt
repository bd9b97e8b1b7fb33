/*
 * Helpers that turn billing models and Play Billing ProductDetails into product types, prices and
 * offer data. Prices come in micros and are divided by AMOUNT_MICROS. The subscription helpers
 * read only the first offer, and the amount, currency and format helpers all go through the same
 * pricing-phase lookup.
 */
package lib.logic.usecases.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

const val AMOUNT_MICROS = 1000000.0

internal val BillingPayModel.productType
	get() = when(type) {
		BillingType.Subscription -> BillingClient.ProductType.SUBS
		BillingType.Purchase -> BillingClient.ProductType.INAPP
	}

/**
 * A product with no one-time offer gives 0.0, not null.
 */
internal val ProductDetails.priceAmountPurchase
	get() = (oneTimePurchaseOfferDetails?.priceAmountMicros ?: 0) / AMOUNT_MICROS

/**
 * Returns null when there are no offers. If period is null, or no phase's billingPeriod equals its
 * key, it falls back to the first phase.
 */
internal fun ProductDetails.getFirstSubPricingPhase(period: BillingPeriod? = null): ProductDetails.PricingPhase? {
	val phases = subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList ?: return null
	return period?.let { period ->
		phases.firstOrNull { it.billingPeriod == period.key }
	} ?: phases.firstOrNull()
}

internal fun ProductDetails.getFirstSubPriceAmount(period: BillingPeriod? = null): Double? {
	return getFirstSubPricingPhase(period)?.run {
		priceAmountMicros / AMOUNT_MICROS
	}
}
internal fun ProductDetails.getFirstSubPriceCode(period: BillingPeriod? = null): String? = getFirstSubPricingPhase(period)?.run {
	priceCurrencyCode
}
internal val ProductDetails.firstSubOfferToken: String? get() = subscriptionOfferDetails?.firstOrNull()?.offerToken
/**
 * Both parts use the same period, so they come from one phase. For example, 4990000 micros in USD
 * gives "4.99 USD".
 */
internal fun ProductDetails.getFirstSubFormat(period: BillingPeriod? = null): String?{
	val amount = getFirstSubPriceAmount(period) ?: return null
	val code = getFirstSubPriceCode(period) ?: return null
	return "$amount $code"
}

package lib.logic.usecases.billing

import com.android.billingclient.api.ProductDetails

/**
 * The offer token of the first subscription offer; null for one-time products or when the
 * subscription has no offers.
 */
fun ProductDetails.getFirstSubOfferToken(): String? =
    subscriptionOfferDetails?.firstOrNull()?.offerToken

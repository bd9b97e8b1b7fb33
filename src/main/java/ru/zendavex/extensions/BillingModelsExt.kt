/*
 * Lookups over BillingPayModels: every entry, a ProductDetails match by productId, and an entry by
 * key.
 */
package ru.zendavex.extensions

import com.android.billingclient.api.ProductDetails

import lib.logic.usecases.billing.BillingPayModel

fun getSkusModels(): List<BillingPayModel> {
    return BillingPayModels.values().map { it }
}

fun BillingPayModels.findIn(item: List<ProductDetails>): ProductDetails? {
    return item.find { it.productId == key }
}

/**
 * Returns null when no entry has this key.
 */
fun findBillingModel(key: String): BillingPayModels? =
    BillingPayModels.values().find { it.key == key }

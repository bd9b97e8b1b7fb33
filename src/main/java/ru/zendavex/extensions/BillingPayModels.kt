/*
 * Lists the product keys the app handles, each paired with a billing type, and implements
 * BillingPayModel so shared billing logic can read both.
 */
package ru.zendavex.extensions

import lib.logic.usecases.billing.BillingPayModel
import lib.logic.usecases.billing.BillingType

/**
 * Keys are compared exactly with ProductDetails.productId and in findBillingModel, so each must
 * stay unique and equal the store's product id.
 */
enum class BillingPayModels(
    override val key: String,
    override val type: BillingType,
) : BillingPayModel {
    PREMIUM_ACCOUNT_FOR_1_MONTH_399(
        "one_month_premium_access_with_7_days_trial_399",
        BillingType.Subscription
    ),
    PREMIUM_ACCOUNT_FOR_1_MONTH_1299(
        "one_month_premium_access_with_7_days_trial_1299",
        BillingType.Subscription
    ),
    PREMIUM_ACCOUNT_FOR_WEEK(
        "premium_account_for_week",
        BillingType.Subscription
    ),
    PREMIUM_ACCOUNT_FOR_MONTH(
        "premium_account_for_month",
        BillingType.Subscription
    ),
    PREMIUM_ACCOUNT_FOR_THREE_MONTHS(
        "premium_account_for_three_months",
        BillingType.Subscription
    ),
    /**
     * The android.test.* entries use Purchase rather than Subscription.
     */
    TEST_PURCHASE(
        "android.test.purchased",
        BillingType.Purchase
    ),
    TEST_CANCEL(
        "android.test.canceled",
        BillingType.Purchase
    ),
    TEST_UNAVAILABLE(
        "android.test.item_unavailable",
        BillingType.Purchase
    ),
    TEST_REFUNDED(
        "android.test.refunded",
        BillingType.Purchase
    ),
    ;
}

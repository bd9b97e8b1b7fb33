/*
 * Outcomes of a purchase flow. A failure carries an error type that defaults to Unknown.
 */
package lib.logic.usecases.billing

import lib.repos.models.ErrorType

interface BillingPurchaseState {
    object Success : BillingPurchaseState
    object Progress : BillingPurchaseState
    object Canceled : BillingPurchaseState
    class Failed(val type: ErrorType = ErrorType.Unknown) :
        BillingPurchaseState
}

/*
 * Closed set of connection states returned by BillingUseCase.start.
 */
package lib.logic.usecases.billing

sealed interface BillingServiceState {
    object None : BillingServiceState
    object Connected : BillingServiceState
    object Disconnected : BillingServiceState
}

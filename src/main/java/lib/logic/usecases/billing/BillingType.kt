/*
 * Kind of billable item, mapped to the Play Billing product type.
 */
package lib.logic.usecases.billing

enum class BillingType {
	Purchase, Subscription
}

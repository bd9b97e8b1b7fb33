/*
 * Subscription periods whose keys are compared with pricing-phase billingPeriod values.
 */
package lib.logic.usecases.billing

enum class BillingPeriod(val key: String){
	P3D(key = "P3D"),
	P1W(key = "P1W")
}

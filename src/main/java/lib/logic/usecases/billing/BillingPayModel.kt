/*
 * Describes a billable item by its product key and billing type.
 */
package lib.logic.usecases.billing

interface BillingPayModel {
    open val key: String
    open val type: BillingType
}

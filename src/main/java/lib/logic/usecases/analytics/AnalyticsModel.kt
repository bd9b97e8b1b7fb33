/*
 * Sealed root of analytics events, split into navigation, action and error kinds.
 */
package lib.logic.usecases.analytics

sealed interface AnalyticsModel {
    interface Navigate : AnalyticsModel
    interface Action : AnalyticsModel
    interface Errors : AnalyticsModel
}

/*
 * Contract exposing an array of analytics models, the type taken by logFirebase's array overload.
 */
package lib.logic.usecases.analytics

interface AnalyticsEvents {
    val analyticsModel: Array<AnalyticsModel>
}

/*
 * Declares analytics operations for Firebase (event logging, user id, user properties) and
 * AppsFlyer (event logging, user id), plus start.
 */
package lib.logic.usecases.analytics

interface AnalyticsUseCase {
    fun start()

    // firebase
    fun logFirebase(items: Array<AnalyticsModel>)

    fun logFirebase(item: AnalyticsModel)

    fun setUserIdFirebase(id: String)

    fun setUserPropertiesFirebase(vararg items: Pair<String, String?>)

    // apps flyer
    fun logAppsFlyer(item: AnalyticsModel)

    fun setUserIdAppsFlyer(id: String)
}

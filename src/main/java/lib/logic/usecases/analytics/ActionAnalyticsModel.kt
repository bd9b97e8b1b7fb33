/*
 * Action events carry a name; Fallbacks adds the request URL and optional error text.
 */
package lib.logic.usecases.analytics

sealed class ActionAnalyticsModel(val name: String) : AnalyticsModel.Action {
    class Fallbacks(name: String, val url: String, val error: String? = null) : ActionAnalyticsModel(name)
}

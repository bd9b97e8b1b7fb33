package lib.repos.services.api

/**
 * Holds the values used to build requests. The signature is built from apiVersion, osName, scheme,
 * appVersion and secret, so changing any of them changes the signature.
 */
data class Config(
    val isDebug: Boolean,
    val deviceId: String,
    val apiUrl: String, // Main server
    val apiUrls: List<String>, // more servers
    val userAgent: String, // The user-agent
    val referrer: String, // A host-identifier
    val apiVersion: String, // Api version
    val appVersion: String, // application version, e.g: 1.0.0
    val osName: String, // The platform name
    val scheme: String, // the current application scheme
    val secret: String, // The api secret key
    val affiliate: String,
    val appsFlyer: String,
    val fallbacksPics: List<String>? = null
)

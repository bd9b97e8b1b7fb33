/*
 * Both cases go through the single Errors channel: one carries plain text, the other a caught
 * Throwable.
 */
package lib.logic.usecases.analytics

/**
 * Errors are not analytics events: a message goes to the Crashlytics log, an exception is recorded
 * as a non-fatal.
 */
sealed class ErrorsAnalyticsModel : AnalyticsModel.Errors {
    class Message(val message: String) : ErrorsAnalyticsModel()

    class Exception(val error: Throwable) : ErrorsAnalyticsModel()
}

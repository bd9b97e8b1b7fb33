/*
 * A closed set of failure kinds carried by Error. Common stays open for subclassing.
 */
package lib.repos.models

sealed interface ErrorType {

    open class Common(val message: String? = null) : ErrorType

    class Unhandled(val error: Throwable) : ErrorType

    object Unknown : ErrorType

    object Empty : ErrorType

}

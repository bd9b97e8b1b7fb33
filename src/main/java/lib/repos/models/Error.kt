/*
 * A failed Data result. Because it is a Data<Nothing>, it fits any Data<T>.
 */
package lib.repos.models

open class Error(val type: ErrorType = ErrorType.Unknown) : Data<Nothing>

/*
 * A single shared Error instance whose type is ErrorType.Empty.
 */
package lib.repos.models

object Empty : Error(type = ErrorType.Empty)

/*
 * A successful Data result holding value. It is covariant, so a Success<Int> is a Data<Any>.
 */
package lib.repos.models

class Success<out T>(val value: T) : Data<T>

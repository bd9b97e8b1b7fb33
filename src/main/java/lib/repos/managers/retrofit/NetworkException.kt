/*
 * Declares a dedicated IOException subtype carrying no message or cause.
 */
package lib.repos.managers.retrofit

import java.io.IOException

class NetworkException : IOException()

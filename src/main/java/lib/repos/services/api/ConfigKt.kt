/*
 * Builds a timestamp and signature strings from a Config.
 */
@file:JvmName("ConfigKt")

package lib.repos.services.api

/**
 * Whole seconds since the epoch, e.g. 1999 ms gives "1".
 */
val Config.time: String
    get() = ((System.currentTimeMillis()) / 1000).toString()

/**
 * Plain concatenation with no hashing; reads time afresh on each access.
 */
val Config.sig: String
    get() = this.apiVersion + this.osName + this.scheme + this.time + this.appVersion + this.secret

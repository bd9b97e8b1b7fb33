/*
 * Blocks the calling thread until the suspending setSid finishes, so callers outside coroutines
 * can use it.
 */
package ru.zendavex.extensions

import kotlinx.coroutines.runBlocking

import lib.repos.repositories.registration.RegistrationRepository

fun RegistrationRepository.setToken(sid: String) {
    runBlocking { setSid(sid) }
}

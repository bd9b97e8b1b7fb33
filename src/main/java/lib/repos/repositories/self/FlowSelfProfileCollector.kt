/*
 * Turns each incoming preference key into the currently cached self profile and forwards it
 * downstream wrapped in Success.
 */
package lib.repos.repositories.self

import android.util.Log

import kotlinx.coroutines.flow.FlowCollector

import lib.repos.models.Data
import lib.repos.models.Success
import lib.repos.services.api.models.response.user.profile.ProfileResponse

private class FlowSelfProfileCollector<T>(
    private val repository: SelfRepositoryImpl,
    private val downstream: FlowCollector<Data<ProfileResponse>>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        Log.d(SelfRepositoryImpl.TAG, "flowSelfProfile(key: $value, value: ${repository.selfPreference.selfProfile})")
        // When nothing is cached the key is dropped, so downstream gets no emission instead of an
        // error.
        val selfProfile = repository.selfPreference.selfProfile ?: return
        downstream.emit(Success(selfProfile))
    }
}

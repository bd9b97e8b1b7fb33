/*
 * Contract for observing connectivity changes, with explicit start and stop of monitoring.
 */
package lib.logic.usecases.network

import kotlinx.coroutines.flow.Flow

interface NetworkStateUseCase {
    val networkState: Flow<NetworkStateModel>

    fun start()
    fun stop()
}

/*
 * Contract for push registration, token enable and disable, and mapping incoming payloads, each
 * returning a Data result.
 */
package lib.logic.usecases.push

import lib.repos.models.Data

interface PushUseCase {
    suspend fun register(): Data<Unit>
    suspend fun enable(token: String): Data<Unit>
    suspend fun disable(token: String? = null): Data<Unit>
    suspend fun message(content: Map<String, String>, body: String): Data<PushEventModel>
}

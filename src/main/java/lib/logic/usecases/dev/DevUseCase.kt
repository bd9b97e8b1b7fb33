/*
 * Contract for reading a developer model, once or as a flow, and setting its URL.
 */
package lib.logic.usecases.dev

import kotlinx.coroutines.flow.Flow
import lib.logic.usecases.dev.models.DevModel
import lib.repos.models.Data

interface DevUseCase {

    suspend fun getDevModel(): Data<DevModel>

    suspend fun setDevData(url: String)

    fun getDevModelFlow(): Flow<Data<DevModel>>
}

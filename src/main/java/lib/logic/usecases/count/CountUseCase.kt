package lib.logic.usecases.count

import kotlinx.coroutines.flow.Flow

interface CountUseCase {
    fun flowCount(): Flow<CountModel>

    suspend fun getCount(): CountModel
}

package lib.logic.usecases.complaints

import lib.repos.models.Data

interface ComplaintsUseCase {

    suspend fun setUserBlock(login: String): Data<Unit>

    suspend fun getAppeals(): Data<List<AppealModel>>
    suspend fun setAppeal(login: String, appeal: AppealModel): Data<Unit>
}

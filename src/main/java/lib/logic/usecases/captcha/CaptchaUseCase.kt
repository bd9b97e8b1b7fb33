/*
 * Exposes captcha results as a flow; setData submits an id and code.
 */
package lib.logic.usecases.captcha

import kotlinx.coroutines.flow.Flow

import lib.repos.models.Data

interface CaptchaUseCase {
    val captcha: Flow<Data<CaptchaCodeModel>>

    suspend fun setData(id: String, code: String)
}

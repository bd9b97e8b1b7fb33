/*
 * Sends a captcha id and code to the registration repository, then emits them as Success through
 * the captcha flow.
 */
package lib.logic.usecases.captcha

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

import lib.repos.models.Data
import lib.repos.models.Success
import lib.repos.repositories.registration.RegistrationRepository
import lib.repos.services.api.models.request.registration.CaptchaRequest

class CaptchaUseCaseImpl(
    private val dispatcher: CoroutineDispatcher,
    private val registrationRepository: RegistrationRepository
) : CaptchaUseCase {

    /**
     * Conflated: a newer value replaces any unread one, so send never suspends.
     */
    private val _captcha = Channel<Data<CaptchaCodeModel>>(Channel.CONFLATED)
    /**
     * receiveAsFlow hands each value to one collector only.
     */
    override val captcha: Flow<Data<CaptchaCodeModel>> = _captcha.receiveAsFlow()

    override suspend fun setData(id: String, code: String) {
        val request = CaptchaRequest(
            code = code,
            id = id
        )

        registrationRepository.setCaptcha(request)

        // Emitted only after setCaptcha returns; if it throws, nothing is sent.
        _captcha.send(Success(
            value = CaptchaCodeModel(
                id = id,
                code = code
            )
        ))
    }
}

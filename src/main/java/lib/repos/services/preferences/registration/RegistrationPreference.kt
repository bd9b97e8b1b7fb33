/*
 * Declares, on top of BasePreference, the registration state an implementation must hold: session
 * values, config, registration data and captcha values, plus cached constants and structure
 * responses.
 */
package lib.repos.services.preferences.registration

import lib.repos.models.RegistrationDataModel
import lib.repos.services.api.Config
import lib.repos.services.api.models.request.registration.RegistrationUserRequest
import lib.repos.services.api.models.response.constants.ConstantsResponse
import lib.repos.services.api.models.response.structure.StructureResponse
import lib.repos.services.preferences.BasePreference

interface RegistrationPreference : BasePreference {

    /**
     * The only read-only member, so callers cannot change it through this interface.
     */
    val lifetimeDays: Long

    var firstDay: Long

    var token: String?

    var sid: String?

    var config: Config

    /**
     * Non-null, so implementations must always return a model.
     */
    var registrationData: RegistrationDataModel

    var registrationUser: RegistrationUserRequest

    var captchaServ: String?

    var captchaCode: String?

    var constants: ConstantsResponse?

    var structure: StructureResponse?
}

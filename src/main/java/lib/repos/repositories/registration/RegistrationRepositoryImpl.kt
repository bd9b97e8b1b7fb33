/*
 * Runs registration, login, OAuth, logout, account deletion and profile-metadata calls on the
 * injected dispatcher, and keeps their results in RegistrationPreference. Each remote call goes
 * through handleRequest, which turns a thrown exception into an Error through toErrorType, and the
 * method then branches on Error or Success. Every Success that carries a session id stores it as
 * the preference sid, which getApiToken then returns without a request until a forced refresh.
 * Structure and constants are cached the same way and served from the cache when a refresh fails.
 * logout and deleteSelf clear all three preference stores, but only after the server reports
 * success.
 */
package lib.repos.repositories.registration

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import lib.repos.extensions.md5
import lib.repos.managers.retrofit.NetworkException
import lib.repos.models.Data
import lib.repos.models.Empty
import lib.repos.models.Error
import lib.repos.models.ErrorType
import lib.repos.models.NetworkError
import lib.repos.models.RegistrationDataModel
import lib.repos.models.Success
import lib.repos.models.SystemError
import lib.repos.services.api.Config
import lib.repos.services.api.constants.parameters.getCrc32
import lib.repos.services.api.mapTo
import lib.repos.services.api.sig
import lib.repos.services.api.time
import lib.repos.services.api.mappers.mapToBoolean
import lib.repos.services.api.mappers.mapToGender
import lib.repos.services.api.mappers.mapToSwitch
import lib.repos.services.api.methods.ApiBase
import lib.repos.services.api.methods.ApiRegistration
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.registration.CaptchaRequest
import lib.repos.services.api.models.request.registration.LogonUserRequest
import lib.repos.services.api.models.request.registration.OauthWithRequest
import lib.repos.services.api.models.request.registration.ReasonDeleteRequest
import lib.repos.services.api.models.request.registration.RegistrationUserRequest
import lib.repos.services.api.models.response.constants.ConstantsResponse
import lib.repos.services.api.models.response.others.gender.GenderResponse
import lib.repos.services.api.models.response.structure.StructureResponse
import lib.repos.services.instagram.mapTo
import lib.repos.services.instagram.methods.ApiInstagram
import lib.repos.services.instagram.models.request.TokenRequest
import lib.repos.services.instagram.models.response.TokenResponse
import lib.repos.services.preferences.registration.RegistrationPreference
import lib.repos.services.preferences.self.SelfPreference
import lib.repos.services.preferences.services.ServicesPreference

/**
 * apiBase is a provider function, so the API object is fetched again each time a request is built
 * rather than held by the repository.
 */
internal class RegistrationRepositoryImpl @Inject constructor(
    private val dispatcher: CoroutineDispatcher,
    private val apiBase: () -> ApiBase,
    private val apiInstagram: ApiInstagram,
    private val registrationPreference: RegistrationPreference,
    private val selfPreference: SelfPreference,
    private val servicesPreference: ServicesPreference
) : RegistrationRepository {
    override suspend fun getConfig(): Config {
        return withContext(dispatcher) {
            registrationPreference.config
        }
    }

    override suspend fun setConfig(item: Config) {
        withContext(dispatcher) {
            registrationPreference.config = item
        }
    }

    /**
     * Returns the stored sid without a network call unless it is missing or isForceUpdate is true;
     * a refresh sends the currently stored sid as well, which is null on the first fetch.
     */
    override suspend fun getApiToken(isForceUpdate: Boolean): Data<String> {
        return withContext(dispatcher) {
            val sid = registrationPreference.sid
            val value = if (sid == null || isForceUpdate) {
                val baseConfig = registrationPreference.config
                val data = handleRequest {
                    // The signature string built from the config is sent as its MD5 hash, not as
                    // raw text.
                    val sig = baseConfig.sig
                    apiBase().getApiToken(
                        appVersion = baseConfig.appVersion,
                        osVersion = baseConfig.osName,
                        apiVersion = baseConfig.apiVersion,
                        timestamp = baseConfig.time,
                        scheme = baseConfig.scheme,
                        sig = sig.md5(),
                        sid = registrationPreference.sid
                    ).mapTo()
                }
                // A failed request passes its Error through and leaves the stored sid untouched,
                // so a failed forced refresh does not erase the previous session.
                when (data) {
                    is Error -> data
                    is Success -> {
                        val token = data.value.sid
                        if (token != null) {
                            registrationPreference.sid = token
                            Success(token)
                        } else {
                            // A successful response without a sid counts as malformed and is not
                            // cached.
                            Error(NetworkError.BadDataFormat)
                        }
                    }
                }
            } else {
                Success(sid)
            }
            value
        }
    }

    override suspend fun getSid(): String? {
        return withContext(dispatcher) {
            registrationPreference.sid
        }
    }

    override suspend fun setSid(value: String) {
        withContext(dispatcher) {
            registrationPreference.sid = value
        }
    }

    /**
     * Empty map values are filtered out before sending, so affiliate_track and gaid, which are
     * always empty, are never sent, and qip is sent only when the request has one.
     */
    override suspend fun logonUser(item: LogonUserRequest?): Data<Unit> {
        return withContext(dispatcher) {
            val params = mutableMapOf(
                "affiliate_id" to registrationPreference.config.affiliate,
                "affiliate_track" to "",
                "gaid" to "",
                "qip" to (item?.qip?.toString() ?: "")
            )
            val baseConfig = registrationPreference.config
            // Credentials are added only when both login and password are present; login "a" with
            // password "b" gives the query "a.b". Otherwise, including when item is null, the
            // device id alone is used.
            val query = if (item?.login != null && item.password != null) {
                params["login"] = item.login
                params["password"] = item.password
                "${item.login}.${item.password}"
            } else {
                baseConfig.deviceId
            }
            // The iphone parameter is the CRC32 of that query string, while the raw device id is
            // sent separately.
            val data = handleRequest {
                (apiBase() as ApiRegistration).logonUser(
                    iphone = query.getCrc32(),
                    deviceId = baseConfig.deviceId,
                    queries = params.filter { it.value.isNotEmpty() }
                ).mapTo()
            }
            when (data) {
                is Error -> {
                    // A user-exists error is treated as a successful logon, but no new sid is
                    // stored, so the previously saved sid stays in use.
                    if (data.type is ApiError.UserExist) {
                        Success(Unit)
                    } else {
                        data
                    }
                }
                is Success -> {
                    val sid = data.value.sid
                    if (sid != null) {
                        registrationPreference.sid = sid
                        Success(Unit)
                    } else {
                        Error(NetworkError.BadDataFormat)
                    }
                }
            }
        }
    }

    /**
     * The session token is read from detail.sess rather than from a top-level sid field.
     */
    override suspend fun getOauthToken(item: OauthWithRequest): Data<String> {
        return withContext(dispatcher) {
            val data = handleRequest {
                apiBase().getOAuthToken(
                    osys = item.osys.number,
                    token = item.token,
                    id = item.id,
                    email = item.email
                ).mapTo()
            }
            when (data) {
                is Error -> data
                is Success -> {
                    val token = data.value.detail?.sess
                    if (token != null) {
                        registrationPreference.sid = token
                        // Alongside the token, the OAuth provider is recorded as authType by
                        // copying the saved registration data, so its other fields are kept.
                        registrationPreference.registrationData =
                            registrationPreference.registrationData.copy(authType = item.osys)
                        Success(token)
                    } else {
                        // A response without a session keeps the server's errno and error text,
                        // unlike the BadDataFormat used elsewhere.
                        Error(NetworkError.Unknown(data.value.errno, data.value.error))
                    }
                }
            }
        }
    }

    /**
     * Cache-first: a stored structure is returned at once unless isForceUpdate is true.
     */
    override suspend fun getStructure(isForceUpdate: Boolean): Data<StructureResponse> {
        return withContext(dispatcher) {
            val savedValue = registrationPreference.structure
            val value = if (savedValue == null || isForceUpdate) {
                handleRequest { apiBase().getProfileStructure().mapTo() }
            } else {
                // This early return skips the when below, so a cached hit is neither re-stored nor
                // re-checked.
                return@withContext Success(savedValue)
            }
            when (value) {
                is Error -> {
                    // When a forced refresh fails, the previously cached structure is returned as
                    // a Success if one exists; only with an empty cache does the caller see the
                    // Error.
                    registrationPreference.structure?.let { item ->
                        Success(item)
                    } ?: value
                }
                is Success -> {
                    registrationPreference.structure = value.value
                    value
                }
            }
        }
    }

    /**
     * Same cache-first and fall-back-on-error pattern as getStructure, applied to the constants
     * response.
     */
    override suspend fun getConstants(isForceUpdate: Boolean): Data<ConstantsResponse> {
        return withContext(dispatcher) {
            val savedValue = registrationPreference.constants
            val value = if (savedValue == null || isForceUpdate) {
                handleRequest { apiBase().getConstantsStructure().mapTo() }
            } else {
                return@withContext Success(savedValue)
            }
            when (value) {
                is Error -> {
                    registrationPreference.constants?.let { item ->
                        Success(item)
                    } ?: value
                }
                is Success -> {
                    registrationPreference.constants = value.value
                    value
                }
            }
        }
    }

    override suspend fun setRegistrationUser(item: RegistrationUserRequest) {
        withContext(dispatcher) {
            registrationPreference.registrationUser = item
        }
    }

    override suspend fun getRegistrationUser(): RegistrationUserRequest? {
        return withContext(dispatcher) {
            registrationPreference.registrationUser
        }
    }

    /**
     * The request is saved before validation, so partly filled input is persisted even when a
     * required field turns out to be missing.
     */
    override suspend fun registerUser(item: RegistrationUserRequest): Data<Unit> {
        return withContext(dispatcher) {
            registrationPreference.registrationUser = item
            val baseConfig = registrationPreference.config
            // Required fields are checked in the order name, gender, day, month, year. The first
            // missing one returns an ErrorType.Common message, and no request is made.
            val name = item.name ?: return@withContext Error(
                ErrorType.Common("Name must be set")
            )
            val gender = item.gender ?: return@withContext Error(
                ErrorType.Common("Gender must be set")
            )
            val dateDay = item.birthday?.day ?: return@withContext Error(
                ErrorType.Common("Birthday day must be set")
            )
            val dateMonth = item.birthday?.month ?: return@withContext Error(
                ErrorType.Common("Birthday month must be set")
            )
            val dateYear = item.birthday?.year ?: return@withContext Error(
                ErrorType.Common("Birthday year must be set")
            )
            // Arguments before affiliate are positional, so their order must match the
            // ApiRegistration signature. Optional fields such as purpose, login and lookSex go as
            // null when absent.
            val data = handleRequest {
                (apiBase() as ApiRegistration).registerUser(
                    baseConfig.deviceId.getCrc32(),
                    baseConfig.deviceId,
                    name,
                    gender.mapToGender(),
                    dateDay,
                    dateMonth,
                    dateYear,
                    item.conditions.mapToSwitch(),
                    item.isRegDeviceId?.mapToBoolean(),
                    item.purpose?.number,
                    item.login,
                    affiliate = registrationPreference.config.affiliate,
                    orientation = item.orientation,
                    identity = item.identity,
                    appear = item.appear,
                    lookSex = item.oppositeGender?.mapToGender(),
                    country = item.countryCode,
                    region = item.regionCode,
                    city = item.cityCode
                ).mapTo()
            }
            when (data) {
                is Error -> {
                    // As in logonUser, an existing user counts as success without replacing the
                    // stored sid.
                    if (data.type is ApiError.UserExist) {
                        Success(Unit)
                    } else {
                        data
                    }
                }
                is Success -> {
                    val sid = data.value.sid
                    if (sid != null) {
                        registrationPreference.sid = sid
                        Success(Unit)
                    } else {
                        Error(NetworkError.BadDataFormat)
                    }
                }
            }
        }
    }

    /**
     * Sends the stored token together with the messaging token from ServicesPreference.
     */
    override suspend fun logout(): Data<Unit> {
        return withContext(dispatcher) {
            val value = handleRequest {
                apiBase().logoutUser(
                    token1 = registrationPreference.token,
                    token2 = servicesPreference.firebaseMessagingToken
                ).mapTo()
            }
            // Local data is wiped only on Success; a failed logout leaves the session, profile and
            // service preferences intact.
            when (value) {
                is Error -> value
                is Success -> {
                    registrationPreference.wipe()
                    selfPreference.wipe()
                    servicesPreference.wipe()
                    value.toUnit()
                }
            }
        }
    }

    /**
     * Without a stored self-profile login the method returns Empty and makes no request.
     */
    override suspend fun deleteSelf(item: ReasonDeleteRequest?): Data<Unit> {
        return withContext(dispatcher) {
            val value = selfPreference.selfProfile?.login ?: return@withContext Empty
            val data = handleRequest {
                // The account is identified by the CRC32 of the login; a null item sends both
                // reasons as null.
                apiBase().deleteUser(
                    iphone = value.getCrc32(),
                    reason = item?.reason,
                    extraReason = item?.extraReason
                ).mapTo()
            }
            when (data) {
                is Error -> data
                is Success -> {
                    // Clearing all three preference stores after the server confirms leaves no
                    // sid, so the next getApiToken call has to request a new one.
                    registrationPreference.wipe()
                    selfPreference.wipe()
                    servicesPreference.wipe()
                    data.toUnit()
                }
            }
        }
    }

    override suspend fun setCaptcha(item: CaptchaRequest) {
        withContext(dispatcher) {
            // The captcha code and its id are written to separate preference fields.
            registrationPreference.captchaCode = item.code
            registrationPreference.captchaServ = item.id
        }
    }

    override suspend fun getGender(name: String): Data<GenderResponse> {
        return withContext(dispatcher) {
            handleRequest {
                apiBase().getGender(name = name).mapTo()
            }
        }
    }

    override suspend fun setRegistrationData(item: RegistrationDataModel) {
        withContext(dispatcher) {
            registrationPreference.registrationData = item
        }
    }

    override suspend fun getRegistrationData(): RegistrationDataModel {
        return withContext(dispatcher) {
            registrationPreference.registrationData
        }
    }

    /**
     * Unlike the other calls, this one runs on the caller's coroutine context and bypasses
     * handleRequest. Exceptions are still converted by toErrorType but are not logged or reported.
     */
    override suspend fun getInstagramToken(item: TokenRequest): Data<TokenResponse> {
        return try {
            apiInstagram
                .getToken(
                    clientId = item.clientId,
                    secret = item.secret,
                    grand = item.grand,
                    redirectUrl = item.redirectUrl,
                    code = item.code
                )
                .mapTo()
        } catch (e: Exception) {
            Error(e.toErrorType())
        }
    }

    companion object {
        private const val HOUR_SEC = 3600L
    }
}

/**
 * Runs an API request and turns any thrown exception into an [Error].
 * Failures other than cancellations and missing network are logged and reported.
 */
private inline fun <reified T : Any> handleRequest(request: () -> Data<T>): Data<T> {
    return try {
        request()
    } catch (e: Exception) {
        // An IOException whose message contains "cancel" in any letter case, such as "Canceled",
        // is treated as a cancelled call.
        val isCancelled = e is IOException && e.message?.contains("cancel", ignoreCase = true) == true
        // Cancellations and no-network failures are expected, so they are turned into errors
        // silently; everything else is logged and sent to Crashlytics.
        if (e !is CancellationException && e !is NetworkException && !isCancelled) {
            // The reified payload type supplies its simple class name, for example
            // StructureResponse, to identify which request failed in the logs.
            val type = T::class.java.simpleName
            Log.e("ApiHandler", "handleRequest($type)", e)
            FirebaseCrashlytics.getInstance().log("Type: $type; Error: ${e.localizedMessage}")
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Every caught exception, cancellations included, ends up as an Error value rather than
        // being rethrown.
        Error(e.toErrorType())
    }
}

/**
 * The first matching branch decides the result. Anything that is not a no-network, timeout or
 * unknown-host exception becomes NetworkError.Unknown carrying the exception message.
 */
private fun Exception.toErrorType(): ErrorType {
    return when (this) {
        is NetworkException -> SystemError.NoNetwork
        is SocketTimeoutException -> SystemError.Timeout
        is UnknownHostException -> SystemError.UnknownHost
        else -> NetworkError.Unknown(message = message)
    }
}

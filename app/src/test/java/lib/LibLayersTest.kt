/*
 * Exercises the repository and logic Dagger graphs against a local test server that is started
 * once for the class on a free port. Each test builds a fresh ReposComponent from a Config that
 * points at that server. The logic graph is layered on that same ReposComponent to reach the
 * sign-in use case. Accounts are created by a raw HTTP call to the registration endpoint, on the
 * session that the repository's token request opened.
 */
package lib

import android.app.Application
import apiserver.ApiServer
import com.sirenapp.app.R
import kotlinx.coroutines.runBlocking
import lib.logic.di.DaggerLogicComponent
import lib.repos.di.DaggerReposComponent
import lib.repos.di.ReposComponent
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.Config
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.registration.LogonUserRequest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The library layers joined as their Dagger components join them, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class LibLayersTest {

    companion object {
        private lateinit var server: ApiServer

        /**
         * Port 0 lets the server choose a free port, which config() and register() read back
         * through server.port().
         */
        @BeforeClass @JvmStatic
        fun startServer() { server = ApiServer.start(0) }

        @AfterClass @JvmStatic
        fun stopServer() { server.stop() }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Every field except the secret comes from the app's resources, so a test can swap only the
     * secret and check that the server refuses a request signed with another one.
     */
    private fun config(secret: String = app.getString(R.string.API_TOKEN_SECRET)) = Config(
        isDebug = false,
        deviceId = "device-test",
        apiUrl = "http://127.0.0.1:${server.port()}/api/",
        apiUrls = emptyList(),
        userAgent = app.getString(R.string.USER_AGENT),
        referrer = app.getString(R.string.REFERRER),
        apiVersion = app.getString(R.string.API_VERSION),
        appVersion = app.getString(R.string.API_APP_VERSION),
        osName = app.getString(R.string.API_OS),
        scheme = app.getString(R.string.API_SCHEME),
        secret = secret,
        affiliate = app.getString(R.string.API_AFFILIATE),
        appsFlyer = ""
    )

    private fun repos(config: Config = config()): ReposComponent =
        DaggerReposComponent.builder().with(app).with(config).build()

    /** Registers an account the way the older registration form does, on the session [sid]. */
    private fun register(sid: String, login: String, password: String) {
        // The sid from getApiToken ties the new account to that session. The rest of the query
        // holds fixed profile values.
        val url = "http://127.0.0.1:${server.port()}/api/a-register?sid=$sid&login=$login&password=$password" +
            "&name=Anna&pol=2&bday=12&bmonth=5&byear=1995&looksex=1&conditions=1&country=3159&region=4312&city=4400"
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            // An errno of 0 in the JSON body counts as success; any other answer fails the test
            // here, before sign-in is tried.
            assertTrue(it.body!!.string().contains("\"errno\":0"))
        }
    }

    @Test
    fun signedTokenRequestOpensASession_andAnotherSecretIsRefused() = runBlocking {
        val token = repos().provideRegistrationRepository().getApiToken()
        assertTrue(token is Success && token.value.isNotEmpty())

        // This is the same graph with only the secret changed, and the server's refusal must come
        // back mapped to IncorrectParams.
        val refused = repos(config(secret = "not-the-secret")).provideRegistrationRepository().getApiToken()
        assertTrue(refused is Error && refused.type is ApiError.IncorrectParams)
    }

    @Test
    fun signInUseCaseRefusesAWrongPasswordAndSignsInWithTheRightOne() = runBlocking {
        val repos = repos()
        val sid = (repos.provideRegistrationRepository().getApiToken() as Success).value
        register(sid, "anna@example.org", "secret1")
        // The logic graph is built on the same repos graph whose token request produced sid, with
        // an empty list and the app as its other inputs.
        val logic = DaggerLogicComponent.builder().with(emptyList()).with(app).with(repos).build()
        val signIn = logic.provideSignInUseCase()

        val wrong = signIn.logon(LogonUserRequest(login = "anna@example.org", password = "wrong"))
        assertTrue(wrong is Error && wrong.type is ApiError.AuthRequired)

        val right = signIn.logon(LogonUserRequest(login = "anna@example.org", password = "secret1"))
        assertTrue(right is Success)
        val model = (right as Success).value
        // The uid must differ from the placeholder "-", and a freshly registered account is not
        // premium.
        assertNotEquals("-", model.uid)
        assertEquals(false, model.isPremium)
    }
}

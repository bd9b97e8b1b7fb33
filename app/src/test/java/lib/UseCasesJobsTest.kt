/*
 * Drives the logic layer's use cases against a local test server on the fixed port 8765. The use
 * cases come from the LogicComponent of the Robolectric application, so they share its
 * repositories and session. Each test body runs through job(), on an IO thread with a 60-second
 * limit, while the test thread keeps pumping the main looper. Other accounts are played through
 * ServerClient calls to the server's endpoints, and signIn() registers an account and logs the
 * logic layer in as it. The helpers turn a Data result, an UpdateModelManager's flows, or a list
 * use case's model and error flows into a value or a failed assertion.
 */
package lib

import android.net.Uri
import android.os.Looper
import apiserver.ApiServer
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.yield
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import lib.logic.di.LogicComponent
import lib.logic.managers.data.update.TypeUpdateModel
import lib.logic.managers.data.update.UpdateModelManager
import lib.logic.usecases.complaints.AppealModel
import lib.logic.usecases.tags.TagModel
import lib.repos.models.Data
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.constants.parameters.Gender
import lib.repos.services.api.constants.parameters.MeetingsFormat
import lib.repos.services.api.constants.parameters.TypeViews
import lib.repos.services.api.models.errors.ApiError
import lib.repos.services.api.models.request.meetings.AddMeetingsRequest
import lib.repos.services.api.models.request.registration.LogonUserRequest
import lib.repos.services.api.models.request.registration.RegistrationUserRequest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.zendavex.ServerClient
import ru.zendavex.app.LPApplication
import java.io.File

/** The use cases with no screen, taken from the LogicComponent that the running app built. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class UseCasesJobsTest {

    companion object {
        private lateinit var server: ApiServer

        @BeforeClass @JvmStatic
        fun startServer() { server = ApiServer.start(8765) }

        @AfterClass @JvmStatic
        fun stopServer() { server.stop() }
    }

    private val app get() = RuntimeEnvironment.getApplication() as LPApplication
    /**
     * This is read again on each access, so it always gives the component of the application
     * Robolectric created for the running test.
     */
    private val logic: LogicComponent get() = app.logicComponent

    /** Another user, played through the server's own endpoints. */
    private fun other(email: String, name: String = "Oleg") =
        ServerClient(app).also { it.register(email, "pw12345", name, 1) }

    /** Registers [email] on the server and signs the app's logic layer in as that user; returns the user's own client. */
    private suspend fun signIn(email: String, name: String = "Vera", sex: Int = 2): ServerClient {
        // Registration through the client comes first, so logon is asked for an account that
        // exists. ok() fails the test if logon does not succeed.
        val me = ServerClient(app).also { it.register(email, "pw12345", name, sex) }
        ok(logic.provideSignInUseCase().logon(LogonUserRequest(email, "pw12345")))
        return me
    }

    /** Where a screen would collect: cancelled after each test. */
    private val bg = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @After
    fun cancelBackground() = bg.cancel()

    /** Runs [body] off the main thread, as a screen's coroutines do, while the main looper runs (Glide answers there). */
    private fun job(body: suspend CoroutineScope.() -> Unit) {
        // This uses a fresh scope rather than bg, so cancelBackground does not touch it.
        // withTimeout turns a hang into a TimeoutCancellationException after 60 s, and await()
        // rethrows it.
        val task = CoroutineScope(Dispatchers.IO).async { withTimeout(60000) { body() } }
        // The test thread idles the main looper about every 10 ms while the body runs, so
        // main-thread posts made by the code under test get executed. Without this loop, a body
        // waiting on such a post would sit until the timeout.
        while (task.isActive) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // This rethrows the body's assertion failure or timeout on the test thread, where JUnit
        // reports it.
        runBlocking { task.await() }
    }

    private fun <T> ok(data: Data<T>): T {
        // On failure the message shows the error type serialized with Gson followed by its
        // toString(), or the whole data when it is not an Error.
        assertTrue("expected Success, got ${(data as? Error)?.type?.let { com.google.gson.Gson().toJson(it) + it } ?: data}", data is Success)
        return (data as Success).value
    }

    /** The model that [manager] holds once loaded; a load error fails the test. */
    private suspend fun <T> loaded(manager: UpdateModelManager<T>, accept: (T) -> Boolean = { true }): T = withTimeout(10000) {
        // Whichever flow emits first decides. A model that passes accept is returned. An error is
        // mapped to a thrown AssertionError, which ends first() and the test. Both flows drop
        // nulls, so an empty initial state is waited past, for up to 10 s.
        merge(manager.model.filterNotNull().filter(accept), manager.error.filterNotNull().map { throw AssertionError("load error ${it.type}") }).first()
    }

    /** Whether the edit held by [manager] was saved. */
    private suspend fun saved(manager: UpdateModelManager<*>) = withTimeout(10000) { manager.update.filterNotNull().first() }

    /** The first page a list use case loads; its error fails the test. */
    private suspend fun <T> fetched(models: Flow<List<T>>, errors: Flow<Error>, load: suspend () -> Unit): List<T> = coroutineScope {
        // The collector is started UNDISPATCHED so it is subscribed to errors before load() runs,
        // and an error emitted during the load is not missed.
        val failure = async(start = CoroutineStart.UNDISPATCHED) { errors.first() }
        load()
        // A single yield gives the collector a turn to take an error already emitted. Only errors
        // seen by then fail the test.
        yield()
        if (failure.isCompleted) throw AssertionError("load error ${failure.getCompleted().type}")
        // The collector must be cancelled, or coroutineScope would wait forever on an
        // errors.first() that never completes.
        failure.cancel()
        // Whatever models emits first after the load is returned, so the caller checks the first
        // page.
        models.first()
    }

    /**
     * This is the account's login as the server reports it from a-myprofile. Other users address
     * this account by that login in page and message requests.
     */
    private fun login(client: ServerClient) = client.get("a-myprofile").getString("login")

    @Test
    fun signIn_refusesAWrongPassword_andSignsIn() = job {
        // Here the account is registered without signIn(), because the wrong password must be
        // tried before any successful logon.
        ServerClient(app).register("si@example.org", "pw12345", "Vera", 2)
        val signIn = logic.provideSignInUseCase()
        val wrong = signIn.logon(LogonUserRequest("si@example.org", "nope"))
        assertTrue(wrong is Error && wrong.type is ApiError.AuthRequired)
        // The right password yields a model whose gender is Woman, matching the sex 2 given at
        // registration.
        assertEquals(Gender.Woman, ok(signIn.logon(LogonUserRequest("si@example.org", "pw12345"))).gender)
    }

    @Test
    fun registryUser_registersThisDevice() = job {
        val signIn = logic.provideSignInUseCase()
        assertTrue(signIn.signInWithDevice() is Error) // no account for this device yet
        // isRegDeviceId ties the new account to this device, so the signInWithDevice() that failed
        // before succeeds afterwards.
        val model = ok(logic.provideRegistrationUserUseCase().registerUser(RegistrationUserRequest(name = "Inna",
            gender = Gender.Woman, oppositeGender = Gender.Man, conditions = true, isRegDeviceId = true,
            birthday = lib.repos.services.api.constants.parameters.Birthday(1996, 4, 2))))
        assertEquals(Gender.Woman, model.gender)
        ok(signIn.signInWithDevice())
    }

    @Test
    fun captcha_keepsTheTypedCode() = job {
        val captcha = logic.provideCaptchaUseCase()
        captcha.setData("cap1", "x7k")
        // The captcha flow's first value must be a Success carrying the code that was set, and it
        // must arrive within 5 s.
        assertEquals("x7k", (withTimeout(5000) { captcha.captcha.first() } as Success).value.code)
    }

    @Test
    fun structure_givesTheRanges() = job {
        signIn("st@example.org")
        val structure = logic.provideStructureUseCase()
        // The test checks only that each range comes back as Success with a non-empty text form,
        // not what its bounds are.
        assertTrue(ok(structure.getAgeRange(true)).toString().isNotEmpty())
        assertTrue(ok(structure.getPasswordRange()).toString().isNotEmpty())
    }

    @Test
    fun authInstagram_readsTheUsersOutsidePhotos() = job {
        signIn("ig@example.org")
        val photos = logic.provideAuthInstagramUseCase().getSelf()
        // Both a Success and the Empty object pass. Any Error fails the test, with the result
        // printed in the message.
        assertTrue("$photos", photos is Success || photos === lib.repos.models.Empty)
    }

    @Test
    fun mainProfile_readsAndSavesTheName() = job {
        signIn("mp@example.org")
        val main = logic.provideMainProfileUseCase()
        // Instantly is set before setName, so the edit is expected to be saved right away, and
        // saved() then waits for the manager's update.
        main.typeUpdate = TypeUpdateModel.Instantly
        assertEquals("Vera", ok(main.getProfile(true)).name)
        main.setName("Vera Two")
        assertTrue(saved(main.updateManager))
        // Reloading with true must give the new name, which shows that the save reached the
        // server.
        assertEquals("Vera Two", ok(main.getProfile(true)).name)
    }

    @Test
    fun meProfile_loadsTheModel() = job {
        signIn("me@example.org")
        val me = logic.provideMeProfileUseCaseUseCase()
        // getProfile is launched on bg and not awaited. The model is read from updateManager,
        // where it arrives.
        bg.launch { me.getProfile(true) }
        loaded(me.updateManager)
    }

    @Test
    fun privacyProfile_invisibleIsRefusedWithoutPremium() = job {
        signIn("pv@example.org")
        val privacy = logic.providePrivacyProfileUseCase()
        bg.launch { privacy.getPrivacy(true) }
        // A new account starts visible, so isInvisible is false before the switch.
        assertFalse(loaded(privacy.updateManager).isInvisible)
        privacy.switchInvisible()
        bg.launch { privacy.getPrivacy(true) }
        // After switchInvisible on this non-premium account and a reload, isInvisible is still
        // false, as the test's name expects.
        assertFalse(loaded(privacy.updateManager).isInvisible)
    }

    @Test
    fun settingsProfile_switchReachesTheServer() = job {
        signIn("sp@example.org")
        val settings = logic.provideNotificationsSettingsUseCase()
        // The settings load is asked for before Instantly is set. The first loaded model is kept
        // so the reload can be compared with it.
        settings.getSettings(true)
        settings.typeUpdate = TypeUpdateModel.Instantly
        val before = loaded(settings.updateManager)
        settings.switchMessagesEmail()
        assertTrue(saved(settings.updateManager))
        settings.getSettings(true)
        // This waits for a reloaded model that differs from the one before. If the switch never
        // reached the server, no such model arrives and loaded() times out after 10 s.
        loaded(settings.updateManager) { it != before }
    }

    @Test
    fun languages_listAndSave() = job {
        signIn("ln@example.org")
        val languages = logic.provideLanguagesProfileUseCase()
        val list = ok(languages.getLanguages())
        assertTrue(list.isNotEmpty())
        // setLanguage returns the updated list, in which the first language's checked state must
        // have flipped. setLanguages() then sends the selection.
        assertTrue(ok(languages.setLanguage(list.first())).any { it.id == list.first().id && it.isChecked != list.first().isChecked })
        ok(languages.setLanguages())
    }

    @Test
    fun tags_addSearchAndDelete() = job {
        signIn("tg@example.org")
        val tags = logic.provideInterestsProfileUseCase()
        val found = ok(tags.search("mus"))
        assertTrue(found.isNotEmpty())
        ok(tags.addTag(found.first()))
        // getTags(true) is a flow, and its first Success within 5 s must list the added tag's id.
        assertTrue(withTimeout(5000) { tags.getTags(true).first { it is Success } }.let { ok(it) }.any { it.id == found.first().id })
        ok(tags.delTag(found.first()))
    }

    @Test
    fun managerPhoto_uploadsListsAndDeletes() = job {
        signIn("ph@example.org")
        val photos = logic.provideMediaViewerUseCase()
        // The upload gets real image bytes: an 8x8 blue PNG written to the app's cache directory.
        val file = File(app.cacheDir, "p.png").apply { writeBytes(pngBytes()) }
        ok(photos.addPhoto(Uri.fromFile(file)))
        val mine = ok(photos.getSelfPhotos())
        // A new account has no photos, so after one upload there is exactly one.
        assertEquals(1, mine.size)
        ok(photos.delete(mine.first().id))
        assertTrue(ok(photos.getSelfPhotos()).isEmpty())
    }

    @Test
    fun proofPhoto_asksForProofOfAUserWithoutPhoto() = job {
        signIn("pf@example.org")
        val proof = logic.provideProofUseCase()
        // A newly registered account has no photo, so isPhotoProfile is false. isNeedProof only
        // has to succeed.
        assertFalse(ok(proof.isPhotoProfile()))
        ok(proof.isNeedProof())
    }

    @Test
    fun searchRequestEditor_keepsTheAgeRange() = job {
        signIn("sr@example.org")
        val editor = logic.provideFilterUseCase()
        editor.getSearchRequest()
        editor.typeUpdate = TypeUpdateModel.Instantly
        loaded(editor.updateManager)
        // The bounds 25 and 33 are saved, and the reloaded request's text must then contain 33,
        // the upper bound.
        editor.setAge(25, 33)
        assertTrue(saved(editor.updateManager))
        editor.getSearchRequest()
        assertTrue(loaded(editor.updateManager).toString().contains("33"))
    }

    @Test
    fun meetings_addedMeetingIsFoundByAnotherUser() = job {
        signIn("mt@example.org")
        val editor = logic.provideEditorMeetingsUseCase()
        // The meeting is posted by Vera, the default name from signIn(), and it looks for a man.
        ok(editor.addMeeting(AddMeetingsRequest(type = 1, form = MeetingsFormat.Real, description = "coffee", sex = Gender.Man)))
        assertTrue(ok(editor.isMeetings()))

        // The logic layer is signed in again, this time as Oleg with sex 1, so the search runs as
        // a man. Vera's meeting must be on its first page.
        signIn("mt2@example.org", "Oleg", 1)
        val search = logic.provideSearchMeetingsUseCase()
        assertTrue(fetched(search.models, search.errors) { search.getModels() }.any { it.name == "Vera" })
    }

    @Test
    fun friendFeed_loads() = job {
        signIn("ff@example.org")
        val feed = logic.provideFriendFeedUseCase()
        fetched(feed.models, feed.errors) { feed.getModels() }
    }

    @Test
    fun viewsUsers_showsWhoViewedMe() = job {
        val me = signIn("vw@example.org")
        // Oleg, the default name of other(), opens this user's page by login. The views list for
        // the day must then show him.
        other("vw2@example.org").get("a-page/login-" + login(me))
        val views = logic.provideViewsUsersUseCase()
        views.typeViews = TypeViews.Day
        assertTrue(fetched(views.models, views.errors) { views.getModels() }.any { it.name == "Oleg" })
    }

    @Test
    fun geoLocation_findsCitiesAndSendsThePosition() = job {
        signIn("gl@example.org")
        val geo = logic.provideGeoLocationUseCase()
        assertTrue(ok(geo.getGeoLocations("Mos")).isNotEmpty())
        ok(geo.setLocation(55.75, 37.61))
    }

    @Test
    fun chats_historyMessagingCountAndBlock() = job {
        // Registration and sign-in are split here so that Oleg's message is sent before the logic
        // layer signs in, which leaves at least one new message to count.
        val me = ServerClient(app).also { it.register("ch@example.org", "pw12345", "Vera", 2) }
        val oleg = other("ch2@example.org")
        oleg.get("a-mapi?snd=" + login(me) + "&msg=hello")
        ok(logic.provideSignInUseCase().logon(LogonUserRequest("ch@example.org", "pw12345")))

        assertTrue(logic.provideMessagesCountUseCase().getCount().newMessages >= 1)
        val history = logic.provideHistoryChatUseCase()
        // The first history entry must be the chat with Oleg, the only sender so far.
        val chat = fetched(history.models, history.errors) { history.getModels() }.first()
        assertEquals(login(oleg), chat.login)
        // A message from someone new refreshes the list through the long poll.
        kotlinx.coroutines.delay(1500)
        val ira = other("ch3@example.org")
        ira.get("a-mapi?snd=" + login(me) + "&msg=hi")
        // This waits up to 15 s for an emission of models that includes the third user's login.
        withTimeout(15000) { history.models.first { l -> l.any { it.login == login(ira) } } }

        val messaging = logic.provideChatMessagingUseCase()
        // start() runs on bg because it keeps going until the test ends. The chat it opens is the
        // first history entry's login.
        bg.launch { messaging.start(chat.login) }
        withTimeout(10000) { messaging.models.first { m -> m.any { it.toString().contains("hello") } } }
        messaging.send("hi Oleg")
        // As Oleg, the test polls the server every 100 ms, for up to 10 s, until Oleg's history
        // with this user contains the sent text.
        withTimeout(10000) { while (!oleg.get("a-mapi?gmh=" + login(me)).toString().contains("hi Oleg")) kotlinx.coroutines.delay(100) }

        // The user is blocked through the complaints use case. The blocks list's first row must
        // then be that user, and unblock() undoes the block.
        ok(logic.provideComplaintsUseCase().setUserBlock(chat.login))
        val blocked = logic.provideBlocksUseCase()
        val row = fetched(blocked.models, blocked.errors) { blocked.getModels() }.first()
        assertEquals(chat.login, row.login)
        blocked.unblock(row)
    }

    @Test
    fun complaints_listsReasonsAndSendsOne() = job {
        signIn("cp@example.org")
        val oleg = other("cp2@example.org")
        val complaints = logic.provideComplaintsUseCase()
        val appeals = ok(complaints.getAppeals())
        assertTrue(appeals.isNotEmpty())
        // The complaint uses the first reason's id and title, sent against the other user's login.
        ok(complaints.setAppeal(login(oleg), AppealModel(appeals.first().id, appeals.first().title)))
    }

    @Test
    fun longPoll_deliversAnotherUsersMessage() = job {
        val me = signIn("lp@example.org")
        val longPoll = logic.provideLongPollUseCase()
        // The events flow is taken before the pause and the message, so first() sees an event that
        // arrives later.
        val events = longPoll.startLongPoll()
        kotlinx.coroutines.delay(1500)
        other("lp2@example.org").get("a-mapi?snd=" + login(me) + "&msg=ping")
        // Any Success event within 15 s passes, and its content is not checked. stopLongPoll then
        // ends the polling.
        withTimeout(15000) { events.first { it is Success } }
        longPoll.stopLongPoll()
    }

    @Test
    fun push_enablesTheTokenAndReadsAMessage() = job {
        signIn("pu@example.org")
        val push = logic.providePushUseCase()
        ok(push.enable("token-1"))
        // message() turns the data map and the text into an event, which must be a Success with a
        // non-empty text form.
        val event = ok(push.message(mapOf("type" to "1", "id" to "7", "title" to "Hi"), "New message"))
        assertTrue(event.toString().isNotEmpty())
        // A new token takes the old one's place on the server.
        ok(push.enable("token-2"))
        // ServerState reads the store directly because no endpoint hands tokens out. token-2 must
        // be present and token-1 gone.
        assertTrue(apiserver.ServerState.hasPushToken(server, "pu@example.org", "token-2"))
        assertFalse(apiserver.ServerState.hasPushToken(server, "pu@example.org", "token-1"))
        ok(push.disable("token-2"))
    }

    @Test
    fun dev_showsAndChangesTheServer() = job {
        val dev = logic.provideDevUseCase()
        // The expected main URL is the one on port 8765 that startServer uses.
        assertEquals("http://127.0.0.1:8765/api/", ok(dev.getDevModel()).mainUrl)
        dev.setDevData("http://127.0.0.1:8765/api/v2/")
        assertEquals("http://127.0.0.1:8765/api/v2/", ok(dev.getDevModel()).mainUrl)
        // The main URL is set back to its first value after the change has been checked.
        dev.setDevData("http://127.0.0.1:8765/api/")
    }

    private fun pngBytes(): ByteArray {
        // The 8x8 bitmap is filled with blue. PNG is lossless, so the quality value of 100 has no
        // effect on the bytes.
        val bmp = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
        bmp.eraseColor(android.graphics.Color.BLUE)
        return java.io.ByteArrayOutputStream().also { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }
}

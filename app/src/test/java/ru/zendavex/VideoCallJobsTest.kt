/*
 * Drives the app's video-call use case, AccountService and video-call repository while signed in
 * as one user. Other users are played by Phone objects, each with its own ServerClient session
 * and, for a call, a WebSocket to the signalling URL the server hands out. Suspending calls run on
 * the IO dispatcher through GlobalScope, and the test waits with pump, which idles the main looper
 * between checks. Tests run in name order against one server; phone registers a user or else logs
 * on again, so users carry over between tests.
 */
package ru.zendavex

import android.os.Looper
import apiserver.ApiServer
import java.net.URI
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import lib.logic.usecases.videocall.VideoCallsUseCase
import lib.logic.usecases.videocall.VideoCallsUseCaseImpl
import lib.logic.usecases.videocall.models.TypeEndVideoCallModel
import lib.logic.usecases.videocall.models.VideoCallStateModel
import lib.logic.usecases.videocall.models.VideoCallUserModel
import lib.repos.models.Error
import lib.repos.models.Success
import lib.repos.services.api.constants.parameters.Video
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.zendavex.app.LPApplication

/** Video calls through the app's LogicComponent and AccountService, streams, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class VideoCallJobsTest {

    /**
     * One server for the class, started before the first test and stopped after the last.
     */
    companion object {
        private lateinit var server: ApiServer

        @BeforeClass @JvmStatic
        fun startServer() { server = ApiServer.start(8765) }

        @AfterClass @JvmStatic
        fun stopServer() { server.stop() }
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [cond] gives a value, or fails after [ms]. */
    private fun <T> pump(ms: Long, what: String, cond: () -> T?): T {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            cond()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun <T> await(block: suspend () -> T): T {
        // The block runs off the main thread so pump can keep the main looper going while it
        // waits; a finished job is read with await, which returns its value or rethrows its
        // failure, all within 15 s.
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        return pump(15000, "the call") { if (job.isCompleted) runBlocking { job.await() } else null }
    }

    /**
     * Blocks until the state flow emits and takes that first value.
     */
    private fun stateOf(useCase: VideoCallsUseCase) = runBlocking { useCase.state.first() }

    /** Another phone: its own session on the server and, once it takes the call, its signalling socket. */
    private class Phone(val client: ServerClient) {
        /**
         * Read once from the server when the phone is made.
         */
        val login: String = client.get("a-myprofile").getString("login")
        /**
         * Every signalling message in arrival order; next removes the ones it skips.
         */
        val got = LinkedBlockingQueue<JSONObject>()
        lateinit var socket: WebSocketClient

        /**
         * Must run before send or next, which use the socket. The connect object supplies
         * signalUrl, output and key; the phone joins as presenter of its output and then registers
         * under it, each step waiting for accepted.
         */
        fun open(connect: JSONObject) {
            socket = object : WebSocketClient(URI(connect.getString("signalUrl"))) {
                override fun onOpen(h: ServerHandshake?) {}
                override fun onMessage(m: String) { got.add(JSONObject(m)) }
                override fun onClose(code: Int, reason: String?, remote: Boolean) {}
                override fun onError(ex: Exception?) {}
            }
            assertTrue(socket.connectBlocking(5, TimeUnit.SECONDS))
            send("id", "translationInit", "presenter", "true", "crc", "0", "translation", connect.getString("output"), "key", connect.getString("key"))
            assertEquals("accepted", next("translationInitResponse").getString("response"))
            send("id", "register", "name", connect.getString("output"))
            assertEquals("accepted", next("registerResponse").getString("response"))
        }

        fun send(vararg kv: String) {
            val o = JSONObject()
            // Arguments are taken as key, value pairs, so send("id", "stop") sends {"id":"stop"}.
            for (i in kv.indices step 2) o.put(kv[i], kv[i + 1])
            socket.send(o.toString())
        }

        fun next(id: String): JSONObject {
            while (true) {
                // Messages with another id are dropped, so a later next can't see them; each wait
                // is up to 10 s per message.
                val m = got.poll(10, TimeUnit.SECONDS) ?: throw AssertionError("no $id on the signalling socket")
                if (m.optString("id") == id) return m
            }
        }
    }

    private fun phone(email: String, name: String, sex: Int): Phone {
        val c = ServerClient(app)
        // A nonzero errno on register, such as for an address an earlier test registered, is
        // followed by a log on with the same password; enc encodes the address for the query.
        if (c.register(email, "pw12345", name, sex).optInt("errno") != 0) c.get("a-logon?login=${ServerClient.enc(email)}&password=pw12345")
        return Phone(c)
    }

    /**
     * Each side likes the other; without this a call ends with LowBalance, as v1b shows.
     */
    private fun mutualLike(a: Phone, b: Phone) {
        a.client.get("a-likes?login=${b.login}&likes=1")
        b.client.get("a-likes?login=${a.login}&likes=1")
    }

    @Test
    fun v1_videoCallThroughTheAppsLogicComponent() {
        val me = phone("vera@example.org", "Vera", 2)
        val boris = phone("boris.v@example.org", "Boris", 1)
        mutualLike(me, boris)
        AppHost.signedIn("vera@example.org", "pw12345", "Vera")
        // Taken from the app after its sign-in, so it works with the app's own session.
        val useCase = LPApplication.getInstance().logicComponent.provideVideoCallsUseCase()

        // Vera calls Boris; his phone takes the call and rings back over the signalling socket.
        await { useCase.outcomingCall(VideoCallStateModel.Outcoming(VideoCallUserModel(boris.login, "Boris", 31))) }
        // Placing the call leaves the use case in the Outcoming state.
        assertTrue(stateOf(useCase) is VideoCallStateModel.Outcoming)
        // The callee takes the call by act=call with the caller's login; the answer carries
        // signalUrl, output, input and key, used by open and by the call message.
        val taken = boris.client.get("a-videocall?act=call&login=${me.login}")
        assertEquals(0, taken.optInt("errno"))
        boris.open(taken)
        // Boris rings back once Vera's phone has set up its side on the signalling socket (its connect runs in the
        // background and ends with her audio on), as a person answers after the ringing starts: a ring-back in the
        // same moments races her own setup, which then takes his offer for her host side and never answers it.
        pump(10000, "Vera's phone on the socket") { (useCase as VideoCallsUseCaseImpl).audioManagerRTC }
        // from is the callee's output and to its input; the SDP offer holds only the version and
        // setup lines.
        boris.send("id", "call", "from", taken.getString("output"), "to", taken.getString("input"), "sdpOffer", "v=0\r\na=setup:actpass\r\n")
        assertEquals("accepted", boris.next("callResponse").getString("response"))
        pump(10000, "the talk") { stateOf(useCase) as? VideoCallStateModel.Talk }

        // Vera turns her video off: the server tells Boris's side (update shows her output audio off).
        useCase.switchVideo(false)
        // Waits for a Talk state whose settings show self video off.
        pump(10000, "video off") { (stateOf(useCase) as? VideoCallStateModel.Talk)?.settings?.takeIf { !it.isSelfVideo } }
        assertEquals(0, boris.client.get("a-videocall?act=update&login=${me.login}").getInt("input_audio"))

        // Vera hangs up: Boris's socket hears the stop, the call is closed on the server.
        useCase.endCall()
        val end = pump(10000, "the end") { stateOf(useCase) as? VideoCallStateModel.End }
        // info joins the user model's name and age, as in Boris, 31; with no age, as in v1b, it is
        // the name alone.
        assertEquals("Boris, 31", end.info)
        assertEquals(TypeEndVideoCallModel.Normal, end.type)
        boris.next("stopCommunication")
        // The server keeps the call until update answers errno 2, the same errno v2 gets once its
        // call is closed.
        pump(5000, "the close") { boris.client.get("a-videocall?act=update&login=${me.login}").takeIf { it.optInt("errno") == 2 } }
    }

    @Test
    fun v1b_callingSomeoneWithoutAMutualLikeEndsWithLowBalance() {
        val anna = phone("anna.v@example.org", "Anna", 2)
        AppHost.signedIn("vera@example.org", "pw12345", "Vera")
        val useCase = LPApplication.getInstance().logicComponent.provideVideoCallsUseCase()
        val result = await { useCase.outcomingCall(VideoCallStateModel.Outcoming(VideoCallUserModel(anna.login, "Anna", null))) }
        assertTrue(result is Error)
        val end = pump(10000, "the end") { stateOf(useCase) as? VideoCallStateModel.End }
        assertEquals(TypeEndVideoCallModel.LowBalance, end.type)
        assertEquals("Anna", end.info)
    }

    @Test
    fun v1c_theCalleeDecliningEndsTheRingingCall() {
        val me = phone("vera@example.org", "Vera", 2)
        val zoya = phone("zoya.v@example.org", "Zoya", 2)
        mutualLike(me, zoya)
        AppHost.signedIn("vera@example.org", "pw12345", "Vera")
        val useCase = LPApplication.getInstance().logicComponent.provideVideoCallsUseCase()
        await { useCase.outcomingCall(VideoCallStateModel.Outcoming(VideoCallUserModel(zoya.login, "Zoya", 27))) }
        // The callee refusing is a close made with its own session on the caller's login.
        assertEquals(0, zoya.client.get("a-videocall?act=close&login=${me.login}").optInt("errno"))
        val end = pump(10000, "the end") { stateOf(useCase) as? VideoCallStateModel.End }
        assertEquals("Zoya, 27", end.info)
    }

    @Test
    fun v1d_anIncomingCallFromTheLongPollIsAnswered() {
        val me = phone("vera@example.org", "Vera", 2)
        val boris = phone("boris.v@example.org", "Boris", 1)
        AppHost.signedIn("vera@example.org", "pw12345", "Vera")
        val useCase = LPApplication.getInstance().logicComponent.provideVideoCallsUseCase()
        // Started before the call is placed; it waits on IO for the first incoming call the long
        // poll brings.
        val ringing = GlobalScope.async(Dispatchers.IO) { useCase.longPollIncoming().first() }

        // Boris calls Vera (again, until her long poll is running) and goes on the signalling socket; the long
        // poll brings the call to her phone.
        val calling = pump(20000, "Boris's call") {
            if (ringing.isCompleted) runBlocking { ringing.await() }
            else {
                // Each pass closes the call of the last pass and places a new one, a second apart,
                // until the long poll has delivered one; up to 20 s.
                boris.client.get("a-videocall?act=close&login=${me.login}")
                boris.client.get("a-videocall?act=call&login=${me.login}")
                Thread.sleep(1000)
                null
            }
        }
        assertEquals(boris.login, calling.user.login)
        // With the call open, update gives the callee the connect data that open needs.
        val connect = boris.client.get("a-videocall?act=update&login=${me.login}")
        boris.open(connect)

        await { useCase.incomingCall(calling) }
        // The caller answers; the callee then gets incomingCall on its socket and accepts with an
        // offer, and startCommunication must bring back an SDP answer.
        useCase.answerCall()
        val incoming = boris.next("incomingCall")
        boris.send("id", "incomingCallResponse", "from", incoming.getString("from"), "callResponse", "accept", "sdpOffer", "v=0\r\na=setup:actpass\r\n")
        assertTrue(boris.next("startCommunication").has("sdpAnswer"))
        pump(10000, "the talk") { stateOf(useCase) as? VideoCallStateModel.Talk }

        // Boris hangs up: Vera's side hears it on the socket and ends the call.
        boris.send("id", "stop")
        pump(10000, "the end") { stateOf(useCase) as? VideoCallStateModel.End }
    }

    @Test
    fun v2_accountServiceVideoCallCalls() {
        val gleb = phone("gleb.v@example.org", "Gleb", 1)
        val me = phone("vera@example.org", "Vera", 2)
        mutualLike(me, gleb)
        AppHost.signedIn("vera@example.org", "pw12345", "Vera")
        val account = LPApplication.getInstance().accountService

        // Receiving calls is switched on first.
        assertTrue(account.setVideoCallReceiveEnabled(true).ok)
        val call = account.requestVideoCall(gleb.login)
        assertTrue(call.ok)
        assertNotNull(call.jsResponse.getString("signalUrl"))
        assertTrue(gleb.client.get("a-videocall?act=call&login=${me.login}").optInt("errno") == 0)
        assertTrue(account.updateVideoCall(gleb.login).ok)
        // The close returns arch_id, the key for both ratings below.
        val closed = account.endVideoCall(gleb.login, true, 12)
        assertTrue(closed.ok)
        val archId = closed.jsResponse.getString("arch_id")
        val rated = account.rateVideoCall(gleb.login, archId, 3)
        assertEquals("3", rated.jsResponse.getString("rating"))
        // The newer call screen rates the talk through the app's video-call repository.
        val level = await { LPApplication.getInstance().reposComponent.provideVideoCallsRepository().setRating(archId, Video.Level.Better4) }
        // Level.Better4 is stored as level 4.
        assertEquals("4", (level as Success).value.level)
        // The call is over: updating it again is refused, and Gleb's calls can be switched off.
        assertEquals(2, account.updateVideoCall(gleb.login).errno)
        // The callee deletes its call offer; after that a request to call it gets errno 18.
        assertTrue(gleb.client.get("a-calloffer?act=del").optInt("errno") == 0)
        assertEquals(18, account.requestVideoCall(gleb.login).errno)
    }

    @Test
    fun v3_accountServiceStreamCalls() {
        val viewer = phone("dina.v@example.org", "Dina", 2)
        AppHost.signedIn("vera@example.org", "pw12345", "Vera")
        val account = LPApplication.getInstance().accountService
        // A second session on the same account, used only for its login.
        val me = phone("vera@example.org", "Vera", 2).login

        val started = account.startVideoStreaming("Evening talk")
        assertTrue(started.ok)
        val id = started.jsResponse.getString("translation")
        // Updates the running stream with 77 and a new title.
        assertTrue(account.updateVideoStreamingStatus(77, "Evening talk, part 2").ok)
        // The new stream is expected first in the list.
        val found = account.getVideoStreamingChannelList(0, 0, 0).jsResponse.getJSONArray("data")
        assertEquals(id, found.getJSONObject(0).getString("translation"))

        viewer.client.get("a-translationsubscribe?translation=$id")
        viewer.client.get("a-translationlike?translation=$id&like=1")
        // One like from one viewer gives a count of 1.
        assertEquals(1, account.getVideoStreamingStatus(id, 0).jsResponse.getInt("likes"))
        assertEquals(viewer.login, account.loadStreamUserStat("subscribelist", id, 0, 20).jsResponse.getJSONArray("data").getJSONObject(0).getString("login"))
        assertTrue(account.hideVideo(true).ok)
        // With one stream and one like, the signed-in user tops the list by likes.
        assertEquals(me, account.loadTopStreamersList("toplike", 0, 20).jsResponse.getJSONArray("data").getJSONObject(0).getJSONObject("prof").getString("login"))
        assertTrue(account.manageStreamerFavorite(viewer.login, "add").ok)
        assertEquals(viewer.login, account.loadFavoriteStreamersList(0, 20).jsResponse.getJSONArray("data").getJSONObject(0).getString("login"))
        assertTrue(account.stopVideoStreaming().ok)
        // A stream that has ended can't be subscribed to any more.
        assertEquals(2, account.subscribeVideoStreamingChannel(id).errno)
    }
}

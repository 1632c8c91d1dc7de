package com.telrevel.kad

import android.app.Activity
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telrevel.kad.data.local.KadDatabase
import com.telrevel.kad.data.model.Chatter
import com.telrevel.kad.ui.auth.SplashActivity
import com.telrevel.kad.utils.SessionManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import stubs.KadBackend
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** The stand-in backend, started once per test JVM; the app reaches it through kad.api.url. */
object Backend {
    val server: KadBackend by lazy {
        KadBackend().start().also { System.setProperty("kad.api.url", it.baseUrl) }
    }
}

/** A member registered on the stand-in over HTTP, as another device would. */
data class Member(val id: Int, val username: String, val token: String)

abstract class KadTest {

    protected val backend: KadBackend get() = Backend.server
    protected val app: KadApp get() = RuntimeEnvironment.getApplication() as KadApp

    @After
    fun clearFirebase() {
        FirebaseApp.clearInstancesForTest()
    }

    /**
     * Robolectric makes a new Application for each test, but lifecycle keeps the first one in
     * AndroidViewModelFactory's static instance; without this, AndroidViewModels of later tests
     * (AuthViewModel, FeedViewModel...) would save to and read from an earlier test's Application.
     */
    @Before
    fun forgetEarlierApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }

    /** KadDatabase keeps its instance in a static field that outlives each test's app: each test starts with an empty feed cache. */
    @Before
    fun forgetFeedCache() {
        KadDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** A name no earlier test used, since the stand-in keeps its state for the whole run. */
    protected fun uniqueName(prefix: String) = "$prefix${counter.incrementAndGet()}x${System.nanoTime() % 100000}"

    /** Runs the main looper (and its clock) until [condition] holds; network replies come on other threads. */
    protected fun waitUntil(timeoutMs: Long = 8000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** The activity that [startFromSplash] routed to, to take it to the background and back. */
    protected lateinit var started: ActivityController<Activity>

    /** Starts the launcher, as a user does, and then the activity it routes to. */
    protected fun startFromSplash(): Activity {
        backend
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<Activity>
        started = Robolectric.buildActivity(cls, next)
        return started.setup().get()
    }

    protected fun register(username: String = uniqueName("m"), password: String = PASSWORD): Member {
        val png = "image/png".toMediaType()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("username", username)
            .addFormDataPart("email", "$username@example.com")
            .addFormDataPart("password", password)
            .addFormDataPart("gender", "other")
            .addFormDataPart("year_of_birth", "1990")
            .addFormDataPart("avatar", "a.png", PNG.toRequestBody(png))
            .build()
        val json = call("api/auth/register.php", body = body)
        val chatter = json.getAsJsonObject("chatter")
        return Member(chatter.get("id").asInt, username, json.get("token").asString)
    }

    /** Saves [member]'s session in the app, as logging in does. */
    protected fun signIn(member: Member): Member {
        val session = SessionManager(app)
        session.saveToken(member.token)
        session.saveChatter(Chatter(member.id, member.username, null, "${member.username}@example.com", null, null))
        return member
    }

    /** One request to the stand-in; JSON bodies for a [json] string, GET without a body. */
    protected fun call(path: String, member: Member? = null, json: String? = null, body: okhttp3.RequestBody? = null): JsonObject {
        val request = Request.Builder().url(backend.baseUrl + path).apply {
            member?.let { header("Authorization", "Bearer ${it.token}") }
            (body ?: json?.toRequestBody("application/json".toMediaType()))?.let { post(it) }
        }.build()
        http.newCall(request).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    companion object {
        const val PASSWORD = "secret123"
        private val counter = AtomicInteger()
        private val http = OkHttpClient()

        /** A 1x1 red PNG. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
        )
    }
}

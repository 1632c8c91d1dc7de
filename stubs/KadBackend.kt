/*
 * KadBackend: a stand-in for the KAD app's JSON backend, which can't be had here.
 *
 * A small HTTP server on the JVM (com.sun.net.httpserver) that serves every endpoint of
 * com.telrevel.kad.data.api.KadApi from in-memory state: accounts and Bearer tokens, cursor-paged
 * feed, posts with images and videos, comments and replies, likes, @mentions, notifications (and
 * the FCM pushes they would send), direct messages with their limits, blocks and reports. Uploads
 * are kept in memory and served back at absolute URLs of this server (http://127.0.0.1:PORT/uploads/…).
 * Nothing is canned: every answer is computed from what was sent before. State is lost on stop.
 *
 * Files: KadBackend.kt (server, inspection helpers, main), Api.kt (the endpoints), Store.kt (state,
 * rules and JSON shapes), Http.kt (request parsing and replies).
 *
 * Run it:   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.KadBackendKt -Dexec.arguments=8080
 * In tests: val backend = KadBackend().start()  … backend.baseUrl …  backend.stop()
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class KadBackend(port: Int = 0) {
    private val store = Store()
    private val api = Api(store)
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The bound port once started (the requested one before). */
    var port: Int = port
        private set

    /** "http://127.0.0.1:PORT/", the value for -Dkad.api.url. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): KadBackend {
        check(server == null) { "KadBackend already started" }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newFixedThreadPool(8) { r -> Thread(r, "kad-backend").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        executor = pool
        port = http.address.port
        synchronized(store) { store.baseUrl = baseUrl }
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ── Inspection helpers: server-side state the app cannot show ───────────
    /** The FCM token last uploaded by the member (null if none, or after logout). */
    fun fcmTokenOf(username: String): String? = synchronized(store) { store.memberByName(username)?.fcmToken }

    /**
     * The FCM data messages the backend handed to the FCM host for the member, oldest first: keys
     * title, body, type ("like", "comment", "reply", "mention", "inbox") and, where they apply,
     * post_id, comment_id, conversation_id, actor_id. Only members with an FCM token get pushes.
     */
    fun pushesFor(username: String): List<Map<String, String>> = synchronized(store) {
        val id = store.memberByName(username)?.id
        store.pushes.filter { it.first == id }.map { it.second }
    }

    /** The reasons given in reports of a post ("" when none was given). */
    fun postReports(postId: Int): List<String> = synchronized(store) {
        store.postReports.filterKeys { it.second == postId }.values.toList()
    }

    // ── Dispatch ────────────────────────────────────────────────────────────
    private fun handle(ex: HttpExchange) {
        try {
            val method = ex.requestMethod.uppercase()
            val path = ex.requestURI.rawPath.trimStart('/')
            if (path.startsWith("uploads/") && (method == "GET" || method == "HEAD")) {
                serveUpload(ex, path.removePrefix("uploads/"), headOnly = method == "HEAD")
                return
            }
            val route = api.routes["$method $path"]
                ?: if (api.routes.keys.any { it.substringAfter(' ') == path }) refuse("Method not allowed", 405)
                else refuse("Not found", 404)
            val bearer = ex.requestHeaders.getFirst("Authorization")?.trim()
                ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()
            val request = ApiRequest(bearer, ex.requestHeaders.getFirst("Content-Type"),
                ex.requestURI.rawQuery, ex.requestBody.readBytes())
            val answer = synchronized(store) { route(request) }
            ex.sendJson(200, answer)
        } catch (e: ApiError) {
            runCatching { ex.sendJson(e.status, mapOf("success" to false, "error" to e.message)) }
        } catch (e: Exception) {
            runCatching { ex.sendJson(500, mapOf("success" to false, "error" to "Server error: $e")) }
        } finally {
            ex.close()
        }
    }

    private fun serveUpload(ex: HttpExchange, name: String, headOnly: Boolean) {
        val upload = synchronized(store) { store.uploads[name.substringBefore('.').toIntOrNull()] }
            ?.takeIf { name == "${it.id}.${it.ext}" } ?: refuse("Not found", 404)
        ex.responseHeaders.set("Cache-Control", "max-age=86400")
        ex.send(200, upload.bytes, upload.contentType, headOnly)
    }
}

/** Starts the stand-in on 127.0.0.1:args[0] (default 8080) and serves until the process ends. */
fun main(args: Array<String>) {
    val backend = KadBackend(args.getOrNull(0)?.toIntOrNull() ?: 8080).start()
    Runtime.getRuntime().addShutdownHook(Thread { backend.stop() })
    println("KAD backend stand-in listening at ${backend.baseUrl}")
    Thread.currentThread().join()
}

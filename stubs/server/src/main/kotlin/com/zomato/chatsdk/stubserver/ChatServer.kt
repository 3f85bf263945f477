// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): the server
// itself. An HTTP server over the JDK's com.sun.net.httpserver on 127.0.0.1 and an embedded MQTT broker; the
// endpoints live in the area files (Auth, Conversations, Uploads, Support, Config). Written from what the core
// kit sends and expects.
package com.zomato.chatsdk.stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The whole stand-in. Ports 0 pick free ports; httpPort and mqttPort tell the bound ones after start().
 * Every handler runs under [lock], so the in-memory state needs no other guard; replies that wait (bot and
 * agent turns, callback timers) run on [scheduler] and take the lock for each step.
 */
class ChatServer(private val requestedHttpPort: Int, private val requestedMqttPort: Int) {

    val lock = Any()
    val random = SecureRandom()
    var logRequests = false

    val auth = Auth(this)
    val broker = Broker(this)
    val config = Config(this)
    val uploads = Uploads(this)
    val conversations = Conversations(this)
    val support = Support(this)

    private val routes = ArrayList<Route>()

    /**
     * A test switch (POST console/fail {"endpoint", "status"}; status 0 clears): endpoints that answer only that HTTP
     * status, or with a negative status drop the connection.
     */
    private val failing = HashMap<String, Int>()
    private val signingKey = ByteArray(32).also { random.nextBytes(it) }
    private var http: HttpServer? = null
    private var workers: ExecutorService? = null
    lateinit var scheduler: ScheduledExecutorService
        private set

    var httpPort: Int = 0
        private set

    val mqttPort: Int
        get() = broker.port

    fun start(): ChatServer {
        scheduler = Executors.newSingleThreadScheduledExecutor { Thread(it, "chat-server-replies").apply { isDaemon = true } }
        broker.start(requestedMqttPort)
        listOf(auth, config, uploads, conversations, support).forEach { it.routes(this) }
        route("POST", "console/fail", open = true) { call ->
            val endpoint = call.need(call.json.str("endpoint"), "endpoint")
            val status = call.json.int("status") ?: 0
            if (status == 0) failing.remove(endpoint) else failing[endpoint] = status
            Reply.json(obj("failing" to obj(*failing.map { it.key to it.value }.toTypedArray())))
        }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", requestedHttpPort), 0)
        workers = Executors.newFixedThreadPool(8)
        server.executor = workers
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        httpPort = server.address.port
        return this
    }

    fun stop() {
        http?.stop(0)
        workers?.shutdownNow()
        if (::scheduler.isInitialized) scheduler.shutdownNow()
        broker.stop()
    }

    /** Registers an endpoint; {name} segments are path parameters. Open endpoints need no access token. */
    fun route(method: String, pattern: String, open: Boolean = false, handler: (Call) -> Reply) {
        routes.add(Route(method, pattern.split('/'), open, handler))
    }

    fun newId(prefix: String, bytes: Int = 12): String {
        val raw = ByteArray(bytes).also { random.nextBytes(it) }
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(raw)
    }

    /** An address of this server that stays valid for ttlSeconds without an access token. */
    fun signedUrl(base: String, path: String, ttlSeconds: Long, extra: Map<String, String> = emptyMap()): String {
        val expires = System.currentTimeMillis() / 1000 + ttlSeconds
        val query = extra + mapOf("expires" to expires.toString(), "sig" to signature(path, expires))
        return base + path + "?" + query.entries.joinToString("&") { "${it.key}=${encode(it.value)}" }
    }

    fun verifySignature(call: Call, path: String): Boolean {
        val expires = call.query["expires"]?.toLongOrNull() ?: return false
        if (expires < System.currentTimeMillis() / 1000) return false
        return MessageDigest.isEqual(signature(path, expires).toByteArray(), (call.query["sig"] ?: "").toByteArray())
    }

    private fun signature(path: String, expires: Long): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signingKey, "HmacSHA256")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal("$path|$expires".toByteArray()))
    }

    /**
     * Finds the endpoint by the end of the path: the SDK puts the flow ("ticketing", "builder"...) and "omni"
     * before every endpoint, and the host may give a base address with a path of its own. What comes before
     * the endpoint is kept in the call's base address, so the addresses this server hands out go back the same
     * way the request came.
     */
    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val segments = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it) }
            var found: Pair<Route, Map<String, String>>? = null
            var skipped = 0
            for (start in 0..segments.size) {
                found = routes.firstNotNullOfOrNull { route ->
                    route.match(exchange.requestMethod, segments.subList(start, segments.size))?.let { route to it }
                }
                if (found != null) {
                    skipped = start
                    break
                }
            }
            if (found == null) {
                Reply.error(404, "No endpoint ${exchange.requestMethod} ${exchange.requestURI.path}")
            } else {
                val body = exchange.requestBody.use { it.readBytes() }
                val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$httpPort"
                val base = "http://$host/" + segments.take(skipped).joinToString("") { encode(it) + "/" }
                val call = Call(exchange, found.second, base, parseQuery(exchange.requestURI.rawQuery), body)
                synchronized(lock) {
                    val forced = failing[found.first.pattern.joinToString("/")]
                    // A negative status drops the connection unanswered, as an unreachable server would.
                    if (forced != null && forced < 0) {
                        // Headers promise a body that never comes, so the connection closes at once.
                        exchange.sendResponseHeaders(200, 1)
                        runCatching { exchange.close() }
                        return
                    }
                    if (forced != null) {
                        Reply.error(forced, "Failing on purpose (console/fail)")
                    } else if (!found.first.open) {
                        val failure = auth.authenticate(call)
                        failure ?: found.first.handler(call)
                    } else {
                        found.first.handler(call)
                    }
                }
            }
        } catch (e: ReplyException) {
            e.reply
        } catch (e: BadRequest) {
            Reply.error(e.status, e.message ?: "Bad request")
        } catch (e: Exception) {
            e.printStackTrace()
            Reply.error(500, e.toString())
        }
        if (logRequests) println("${exchange.requestMethod} ${exchange.requestURI} -> ${reply.status}")
        reply.send(exchange)
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw?.split('&')?.filter { it.isNotEmpty() }?.associate { pair ->
            val key = decode(pair.substringBefore('='))
            key to decode(if ('=' in pair) pair.substringAfter('=') else "")
        } ?: emptyMap()

    companion object {
        fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8).replace("+", "%20")

        fun decode(value: String): String = URLDecoder.decode(value, Charsets.UTF_8)
    }
}

class Route(private val method: String, val pattern: List<String>, val open: Boolean, val handler: (Call) -> Reply) {

    fun match(requestMethod: String, segments: List<String>): Map<String, String>? {
        if (requestMethod != method || segments.size != pattern.size) return null
        val params = HashMap<String, String>()
        pattern.forEachIndexed { index, part ->
            if (part.startsWith("{")) params[part.trim('{', '}')] = segments[index] else if (part != segments[index]) return null
        }
        return params
    }
}

/** One request: its path parameters, query, body, the base address it came to and, once checked, its user. */
class Call(
    private val exchange: HttpExchange,
    val params: Map<String, String>,
    val base: String,
    val query: Map<String, String>,
    val body: ByteArray
) {
    lateinit var user: User
    var payload: PayloadGrant? = null

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    val json: JsonObject by lazy {
        val element = try {
            parseJson(String(body, Charsets.UTF_8))
        } catch (e: Exception) {
            throw BadRequest("Body is not JSON: ${e.message}")
        }
        if (element.isJsonObject) element.asJsonObject else JsonObject()
    }

    fun need(value: String?, name: String): String = value?.takeIf { it.isNotBlank() } ?: throw BadRequest("$name missing")
}

class BadRequest(message: String, val status: Int = 400) : Exception(message)

class Reply(val status: Int, private val contentType: String, private val bytes: ByteArray, private val headers: Map<String, String> = emptyMap()) {

    fun send(exchange: HttpExchange) {
        exchange.responseHeaders.add("Content-Type", contentType)
        headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { if (bytes.isNotEmpty()) it.write(bytes) }
    }

    companion object {
        fun json(body: JsonElement, status: Int = 200, headers: Map<String, String> = emptyMap()) =
            Reply(status, "application/json; charset=utf-8", gson.toJson(body).toByteArray(), headers)

        fun error(status: Int, message: String) = json(errorBody(message), status)

        fun bytes(bytes: ByteArray, contentType: String, headers: Map<String, String> = emptyMap()) =
            Reply(200, contentType, bytes, headers)
    }
}

/** An area of endpoints. */
interface Endpoints {
    fun routes(server: ChatServer)
}

/** Starts the stand-in: ChatServerKt <httpPort> [mqttPort]; both bind 127.0.0.1 only. */
fun main(args: Array<String>) {
    val httpPort = args.getOrNull(0)?.toIntOrNull() ?: 8080
    val mqttPort = args.getOrNull(1)?.toIntOrNull() ?: 1883
    val server = ChatServer(httpPort, mqttPort)
    server.logRequests = true
    server.start()
    println("Chat server stand-in: API http://127.0.0.1:${server.httpPort}/  MQTT tcp://127.0.0.1:${server.mqttPort}")
    println("Sign in with: curl -X POST http://127.0.0.1:${server.httpPort}/auth/token -d '{\"user_id\":\"u1\",\"user_name\":\"Asha\"}'")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}

// Stand-in for the chat/support backend the SDK talks to over HTTP and MQTT (not to be had here): sign-in and
// tokens. A host signs a user in (auth/token) and gets the access token the SDK sends as "Authorization: Bearer";
// every other call is checked against it (401 otherwise), and the broker takes it as the MQTT password. Payload
// tokens (payload-token) carry the host's payload args and business context; the SDK sends them back as
// X-Payload-Token. Also the user's details and the push token sync.
package com.zomato.chatsdk.stubserver

class User(val id: String, var name: String, var photoUrl: String?, val clientId: Int) {
    /** Push tokens by token: platform, app type, SDK version and whether notifications are on. */
    val pushTokens = LinkedHashMap<String, PushToken>()
    /** Other identities (client id to name) the user was granted and may send messages as. */
    val identities = LinkedHashMap<Int, String>()
    var online = false
    var lastSeen = 0L
}

class PushToken(val token: String, val platform: String?, val appType: String?, val sdkVersion: String?, val enabled: Boolean, val at: Long)

class PayloadGrant(
    val token: String,
    val userId: String,
    val args: Map<String, String>,
    val businessLine: String?,
    val context: Map<String, String>
)

private class Grant(val userId: String, val expiresAt: Long, val refreshToken: String)

class Auth(private val server: ChatServer) : Endpoints {

    val users = LinkedHashMap<String, User>()
    private val accessTokens = HashMap<String, Grant>()
    private val refreshTokens = HashMap<String, String>()
    private val payloadTokens = HashMap<String, PayloadGrant>()

    /** How long an access token lives. */
    var tokenTtlSeconds = 3600L

    override fun routes(server: ChatServer) {
        server.route("POST", "auth/token", open = true) { signIn(it) }
        server.route("POST", "auth/refresh", open = true) { refresh(it) }
        server.route("POST", "payload-token") { payloadToken(it) }
        server.route("GET", "user/details") { call ->
            val user = call.user
            Reply.json(obj("user_id" to user.id, "client_id" to user.clientId, "name" to user.name, "photo_url" to user.photoUrl))
        }
        server.route("POST", "notifications/fcm-token") { syncPushToken(it) }
    }

    /** Checks the access token (and the payload token when one is sent); null when the call may go on. */
    fun authenticate(call: Call): Reply? {
        val token = call.header("Authorization")?.removePrefix("Bearer")?.trim()
        val grant = token?.let { accessTokens[it] }
        if (grant == null || grant.expiresAt <= nowSeconds()) return Reply.error(401, "Access token missing, unknown or expired")
        call.user = users[grant.userId] ?: return Reply.error(401, "Unknown user")
        call.header("X-Payload-Token")?.takeIf { it.isNotBlank() }?.let { payloadToken ->
            val payload = payloadTokens[payloadToken]
            if (payload == null || payload.userId != grant.userId) return Reply.error(403, "Payload token not issued to this user")
            call.payload = payload
        }
        return null
    }

    /** The broker's check: the MQTT user name is the user id and the password one of its live access tokens. */
    fun isValidMqttLogin(userName: String?, password: String?): Boolean {
        val grant = password?.let { accessTokens[it] } ?: return false
        return grant.userId == userName && grant.expiresAt > nowSeconds()
    }

    /**
     * Signs a user in (made on first sign-in, updated later): user_id, and optionally user_name, photo_url and
     * client_id, in a JSON body or the query. Answers with the token data ChatSdkUserAuthData reads.
     */
    private fun signIn(call: Call): Reply {
        val input = call.json
        fun field(vararg names: String) = names.firstNotNullOfOrNull { input.str(it) ?: call.query[it] }?.takeIf { it.isNotBlank() }
        val userId = call.need(field("user_id"), "user_id")
        val user = users.getOrPut(userId) {
            User(userId, field("user_name", "name") ?: userId, field("photo_url", "profile_photo_url"), field("client_id")?.toIntOrNull() ?: 1)
        }
        field("user_name", "name")?.let { user.name = it }
        field("photo_url", "profile_photo_url")?.let { user.photoUrl = it }
        return Reply.json(issueTokens(user))
    }

    /** A new access token (and refresh token) for a refresh token; the old pair stops working. */
    private fun refresh(call: Call): Reply {
        val refreshToken = call.need(call.json.str("refresh_token") ?: call.query["refresh_token"], "refresh_token")
        val userId = refreshTokens.remove(refreshToken) ?: return Reply.error(401, "Unknown refresh token")
        accessTokens.values.removeIf { it.refreshToken == refreshToken }
        return Reply.json(issueTokens(users.getValue(userId)))
    }

    private fun issueTokens(user: User): com.google.gson.JsonObject {
        val refreshToken = server.newId("rt_", 24)
        val accessToken = server.newId("at_", 24)
        val expiry = nowSeconds() + tokenTtlSeconds
        refreshTokens[refreshToken] = user.id
        accessTokens[accessToken] = Grant(user.id, expiry, refreshToken)
        return obj(
            "access_token" to accessToken,
            "access_token_expiry" to expiry,
            "refresh_token" to refreshToken,
            "user_id" to user.id,
            "user_name" to user.name,
            "profile_photo_url" to user.photoUrl,
            "client_id" to user.clientId
        )
    }

    /** The payload args come as query parameters, the business context (if any) as the body. */
    private fun payloadToken(call: Call): Reply {
        val context = call.json.objOf("context")?.entrySet()?.associate { it.key to it.value.asString } ?: emptyMap()
        val grant = PayloadGrant(server.newId("pt_", 18), call.user.id, call.query, call.json.str("business_line"), context)
        payloadTokens[grant.token] = grant
        return Reply.json(obj("payload_data" to obj("token" to grant.token)))
    }

    private fun syncPushToken(call: Call): Reply {
        val body = call.json
        val token = call.need(body.str("token"), "token")
        call.user.pushTokens[token] = PushToken(
            token,
            body.str("platform"),
            body.str("app_type"),
            body.str("sdk_version"),
            body.int("status") == 1,
            System.currentTimeMillis()
        )
        return Reply.json(obj("success" to true, "tokens" to call.user.pushTokens.size))
    }

    private fun nowSeconds() = System.currentTimeMillis() / 1000
}

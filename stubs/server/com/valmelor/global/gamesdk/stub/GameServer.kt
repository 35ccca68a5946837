/*
 * Stand-in for the game's server (api, health and pay hosts): a local HTTPS MockWebServer that
 * decrypts the signed "data" form field and answers each ApiService endpoint from in-memory state.
 */
package com.valmelor.global.gamesdk.stub

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.valmelor.global.gamesdk.internal.XX
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

data class ServerRequest(val path: String, val params: Map<String, String>)

data class AdConfig(val platform: Int, val googleAdUnitId: String?, val facebookAdUnitId: String?)

class ServerAccount(val userid: String, val username: String, val password: String, var email: String?, var sessionid: String) {
    val regdate = (System.currentTimeMillis() / 1000).toInt()
    var googleBound = false
    var facebookBound = false
}

class ServerOrder(val tradeSn: String, val goodId: String, val userid: String?) {
    var verified = false
    var delivered = false
    var purchaseToken: String? = null
}

object GameServer {
    private const val EXPIRED = "Login expired, please log in again."
    private val HOSTS = listOf("api.gameservice.example", "health.example", "pay.example", "localhost")
    private val PATHS = setOf(
        "Auth/firstLogin", "Auth/login", "Auth/checkLogin", "Auth/third_login", "Index/bindThirdAccount",
        "Health/health", "Health/gameDuration", "Index/placeOrder", "Respond/google_verify",
        "Respond/google_verify_sub", "Respond/google_notify", "Respond/google_repay", "Advert/getAdvertV2",
        "Advert/adQuery", "Advert/show", "Advert/click", "Advert/succ_show", "Index/updateGameRole",
        "Auth/track", "Auth/crash", "Auth/activate", "Index/addGoogleOrderLog", "Index/checkInvite"
    )
    private val gson = GsonBuilder().serializeNulls().create()
    private var server: MockWebServer? = null
    private var appKey = ""
    private var nextId = 100001
    private val accountList = mutableListOf<ServerAccount>()
    private val bindings = mutableMapOf<String, ServerAccount>() // "gg:unionid" -> account
    private val orderMap = linkedMapOf<String, ServerOrder>()

    /** Every handled request, in arrival order. */
    val requests: MutableList<ServerRequest> = CopyOnWriteArrayList()
    val durations: MutableList<Int> = CopyOnWriteArrayList()
    val repairedTokens: MutableList<String> = CopyOnWriteArrayList()

    @Volatile var heartbeatCode: Int? = null
    @Volatile var heartbeatError: String = ""
    @Volatile var orderError: Pair<Int, String>? = null
    @Volatile var verifyError: Pair<Int, String>? = null
    @Volatile var adConfig: AdConfig? = null
    @Volatile var crashResult: Int = 0

    val accounts: List<ServerAccount> get() = synchronized(this) { accountList.toList() }
    val orders: List<ServerOrder> get() = synchronized(this) { orderMap.values.toList() }

    /** Trusts a fresh root through javax.net.ssl.* and serves port 443 where the hosts file puts the api host; later calls only set the key. */
    @Synchronized
    fun start(appKey: String) {
        this.appKey = appKey
        if (server != null) return
        val root = HeldCertificate.Builder().certificateAuthority(0).commonName("game server stand-in root").build()
        val leaf = HeldCertificate.Builder().signedBy(root).commonName(HOSTS[0])
            .apply { HOSTS.forEach { addSubjectAlternativeName(it) } }.build()
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("root", root.certificate) }
        val file = File.createTempFile("stub-trust", ".p12").apply { deleteOnExit() }
        file.outputStream().use { store.store(it, "changeit".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        server = MockWebServer().apply {
            useHttps(HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate).build().sslSocketFactory(), false)
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
            }
            start(InetAddress.getByName("api.gameservice.example"), 443)
        }
    }

    /** Clears recorded requests and test hooks; accounts and orders stay. */
    fun reset() {
        requests.clear(); durations.clear(); repairedTokens.clear()
        heartbeatCode = null; heartbeatError = ""; orderError = null; verifyError = null; adConfig = null; crashResult = 0
    }

    @Synchronized
    fun expireSession(userid: String) {
        accountList.find { it.userid == userid }?.sessionid = newToken()
    }

    fun account(userid: String): ServerAccount? = accounts.find { it.userid == userid }

    /** An account with a known password, for password-login tests. */
    @Synchronized
    fun createAccount(username: String, password: String, email: String? = null): ServerAccount =
        ServerAccount((nextId++).toString(), username, password, email, newToken()).also { accountList += it }

    fun requestsTo(path: String): List<ServerRequest> = requests.filter { it.path == path.trimStart('/') }

    fun awaitRequest(path: String, timeoutMs: Long = 5000, idle: () -> Unit = {}): ServerRequest {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            requestsTo(path).lastOrNull()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("No request to $path within $timeoutMs ms")
            idle()
            Thread.sleep(10)
        }
    }

    private fun handle(request: RecordedRequest): MockResponse {
        val path = (request.requestUrl?.encodedPath ?: request.path.orEmpty().substringBefore('?')).trimStart('/')
        if (path !in PATHS) return MockResponse().setResponseCode(404)
        val form = request.body.readUtf8().split('&').associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val pairs = try {
            XX.decryptAes(URLDecoder.decode(form["data"].orEmpty(), "UTF-8")).split('&').filter { it.isNotEmpty() }
                .map { it.substringBefore('=') to it.substringAfter('=', "") }
                .map { (k, v) -> k to if (k == "password" || k == "newpwd") XX.decryptDes(v) else v }
        } catch (e: Exception) {
            return reply(1001, "sign error")
        }
        val unsigned = pairs.filter { it.first != "sign" }
        val query = unsigned.sortedBy { it.first }.joinToString("&") { "${it.first}=${it.second}" }
        val params = unsigned.associate { (k, v) -> k to runCatching { URLDecoder.decode(v, "UTF-8") }.getOrDefault(v) }
        val response = if (pairs.find { it.first == "sign" }?.second != md5(query + appKey)) reply(1001, "sign error")
        else synchronized(this) { answer(path, params) }
        requests += ServerRequest(path, params)
        return response
    }

    private fun answer(path: String, p: Map<String, String>): MockResponse {
        val me = accountList.find { it.userid == p["userid"] && it.sessionid == p["sessionid"] }
        val key = "${p["source_name"]}:${p["unionid"]}"
        return when (path) {
            "Auth/firstLogin" -> ok(profile(createAccount("guest$nextId", newToken().take(8)), 1))
            "Auth/login" -> accountList.find { it.username == p["username"] && it.password == p["password"] }
                ?.let { it.sessionid = newToken(); ok(profile(it, 0)) } ?: reply(1002, "Wrong account or password.")
            "Auth/checkLogin" -> me?.let { ok(profile(it, 0)) } ?: reply(1037, EXPIRED)
            "Auth/third_login" -> {
                val old = bindings[key]
                val a = old ?: createAccount("${p["source_name"]}_$nextId", newToken().take(8), p["email"])
                    .also { bind(it, key, p["source_name"]) }
                a.sessionid = newToken()
                ok(profile(a, if (old == null) 1 else 0))
            }
            "Index/bindThirdAccount" -> when {
                me == null -> reply(1037, EXPIRED)
                bindings[key].let { it != null && it !== me } -> reply(1201, "This account is bound to another user.")
                else -> { bind(me, key, p["source_name"]); ok(null) }
            }
            "Health/health" -> heartbeatCode?.let { reply(it, heartbeatError) } ?: health(me, p) { ok(mapOf("interval" to 60)) }
            "Health/gameDuration" -> health(me, p) { ok(null) }
            "Index/placeOrder" -> orderError?.let { reply(it.first, it.second) } ?: run {
                val order = ServerOrder("SN${System.currentTimeMillis()}${orderMap.size + 1}", p["good_id"].orEmpty(), p["userid"])
                orderMap[order.tradeSn] = order
                ok(mapOf("good_id" to order.goodId, "trade_sn" to order.tradeSn))
            }
            "Respond/google_verify", "Respond/google_verify_sub" -> verifyError?.let { reply(it.first, it.second) } ?: run {
                val order = orderMap[p["trade_sn"]]
                val productId = runCatching {
                    gson.fromJson(p["OriginalJson"], JsonObject::class.java).get("productId")?.asString
                }.getOrNull()
                if (order == null || productId != order.goodId) reply(1301, "Purchase verification failed.")
                else { order.verified = true; order.purchaseToken = p["purchaseToken"]; ok(null) }
            }
            "Respond/google_notify" -> {
                orderMap.values.filter { it.purchaseToken == p["purchaseToken"] }.forEach { it.delivered = true }
                ok(null)
            }
            "Respond/google_repay" -> { repairedTokens += p["purchaseToken"].orEmpty(); ok(null) }
            "Advert/getAdvertV2" -> adConfig?.let {
                ok(mapOf("adwords_id" to it.platform, "googleAdUnitId" to it.googleAdUnitId, "facebookAdUnitId" to it.facebookAdUnitId))
            } ?: reply(1401, "No ad.")
            "Auth/crash" -> reply(crashResult, if (crashResult == 0) "" else "crash error")
            else -> ok(null)
        }
    }

    private fun health(me: ServerAccount?, p: Map<String, String>, success: () -> MockResponse): MockResponse {
        if (me == null) return reply(2302, "Your account logged in on another device.")
        p["duration"]?.toIntOrNull()?.let { durations += it }
        return success()
    }

    private fun bind(a: ServerAccount, key: String, source: String?) {
        bindings[key] = a
        if (source == "fb") a.facebookBound = true else a.googleBound = true
    }

    private fun profile(a: ServerAccount, firstPlay: Int) = mapOf(
        "userid" to a.userid, "sessionid" to a.sessionid, "username" to a.username, "email" to a.email,
        "password" to a.password, "first_play_game" to firstPlay, "unread_message" to 0,
        "fb_userid" to null, "fb_name" to null, "bind_fb" to if (a.facebookBound) 1 else 0,
        "messenger_kefu_id" to null, "website" to null, "fans" to null, "regdate" to a.regdate,
        "bind_list" to mapOf(
            "googleKey" to mapOf("ifbind" to if (a.googleBound) 1 else 0),
            "facebookKey" to mapOf("ifbind" to if (a.facebookBound) 1 else 0)
        ),
        "invited_count" to 0
    )

    private fun ok(data: Any?) = reply(0, "", data)

    private fun reply(code: Int, error: String, data: Any? = null): MockResponse = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(mapOf("result" to code, "error" to error, "data" to data)))

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun newToken() = UUID.randomUUID().toString().replace("-", "")
}

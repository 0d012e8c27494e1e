// Stand-in for the app's backend REST service (https://api.service.example/v2/<deviceId>/...): an in-memory HTTP server on loopback.
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Backend private constructor(private val server: HttpServer, private val pool: ExecutorService) {

    class Account(val id: String, val login: String, val type: String) {
        var name: String? = null
        var phone: String? = null
        var photo: String? = null
        var geoShare = true
        var kidMode = false
        var showBattery = true
        var settings = Settings(true, true, true)
        var subscription: Subscription? = null
    }

    data class Settings(val inPlaceNotify: Boolean, val outPlaceNotify: Boolean, val lowBatteryNotify: Boolean)
    data class Subscription(val activeExpirationDate: String, val isActive: Boolean, val isTrial: Boolean, val productId: String)
    data class Purchase(val packageName: String, val productId: String, val purchaseToken: String)
    data class Address(val address: String, val city: String, val country: String)
    data class HistoryPoint(val id: String, val childId: String, val latitude: Double, val longitude: Double, val timestamp: Long)
    data class Notification(val id: String, val type: String, val memberId: String, val photo: String, val message: String, val timestamp: Long)
    data class Push(val pushToken: String, val task: String, val body: String?)
    class Alarm(val sentTimestamp: Long) { var receivedTimestamp = 0L }

    class Party(val id: String, val owner: Account, val code: String) {
        val children = mutableListOf<Child>()
        val places = mutableListOf<Place>()
        val notifications = mutableListOf<Notification>()
    }

    class Child(val id: String, var name: String, var photo: String, val code: String) {
        var status = "Pending"
        var latitude: Double? = null
        var longitude: Double? = null
        var address: String? = null
        var city: String? = null
        var country = ""
        var timestamp: Long? = null
        var battery = 0
        var historyPointId: String? = null
        var alarm: Alarm? = null
    }

    class Place(val id: String, val partyId: String, var title: String, var icon: String, var address: String,
                var latitude: Double, var longitude: Double, var radius: Int)

    private class Reply(val code: Int, val message: String, val data: Any? = null)

    val port: Int get() = server.address.port
    val root: String get() = "http://127.0.0.1:$port"
    val baseUrl: String get() = "$root/v2/"

    // State of the run
    val tokens = mutableMapOf<String, String>()          // token -> device id
    val tokenParams = mutableMapOf<String, JsonObject>()  // device id -> last token body
    val pushTokens = mutableMapOf<String, String>()       // device id -> push token
    val sessions = mutableMapOf<String, String>()         // device id -> account login
    val accounts = mutableMapOf<String, Account>()        // login -> account
    val parties = mutableListOf<Party>()
    val history = mutableListOf<HistoryPoint>()
    val files = mutableMapOf<String, ByteArray>()
    val pushes = mutableListOf<Push>()
    val purchaseChecks = mutableListOf<Purchase>()
    var lastSettingsUpdate: Settings? = null
    var lastPushToken: String? = null

    // Configuration a run may change
    var minVersion: String? = null
    var latestVersion: String? = null
    var locationUpdateRequestInterval = 60L
    var childListUpdateRequestInterval = 60L
    var isLoggingEnabled = false
    var isMapLocationCallEnabled = true
    var subscriptionProductId = "subscription_monthly"
    /** The store can't be reached, so no purchase token is verified; only tests may replace this. */
    var purchaseVerifier: (Purchase) -> Boolean = { false }
    var geocoder: (Double, Double) -> Address = { lat, lon ->
        Address(String.format(Locale.US, "%.5f, %.5f", lat, lon), String.format(Locale.US, "%.2f, %.2f", lat, lon), "")
    }

    private val gson = GsonBuilder().serializeNulls().create()
    private val random = SecureRandom()
    private var lastId = 1000L
    private fun nextId() = (++lastId).toString()
    private fun now() = System.currentTimeMillis() / 1000

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    // ---- Run methods (the child's side and the outside world) ----

    fun partyOf(deviceId: String): Party? = (sessions[deviceId] ?: deviceId).let { login -> parties.firstOrNull { it.owner.login == login } }

    fun childOf(deviceId: String, childId: String): Child =
        partyOf(deviceId)?.children?.firstOrNull { it.id == childId } ?: error("No child $childId for device $deviceId")

    @Synchronized
    fun setChildLocation(deviceId: String, childId: String, lat: Double, lon: Double, address: String? = null, city: String? = null,
                         country: String = "", battery: Int = 100, timestamp: Long = now()): HistoryPoint {
        val child = childOf(deviceId, childId)
        val point = addTrailPoint(deviceId, childId, lat, lon, timestamp)
        child.status = "Active"
        child.latitude = lat; child.longitude = lon
        child.address = address; child.city = city; child.country = country
        child.battery = battery; child.timestamp = timestamp; child.historyPointId = point.id
        push(partyOf(deviceId)!!.owner, "reloadChild", null)
        return point
    }

    @Synchronized
    fun addTrailPoint(deviceId: String, childId: String, lat: Double, lon: Double, timestamp: Long): HistoryPoint =
        HistoryPoint(nextId(), childOf(deviceId, childId).id, lat, lon, timestamp).also { history.add(it) }

    @Synchronized
    fun acknowledgeAlarm(deviceId: String, childId: String, timestamp: Long = now()) {
        (childOf(deviceId, childId).alarm ?: error("No alarm for child $childId")).receivedTimestamp = timestamp
    }

    @Synchronized
    fun placeEvent(deviceId: String, childId: String, placeId: String, entered: Boolean) {
        val party = partyOf(deviceId)!!
        val child = childOf(deviceId, childId)
        val place = party.places.firstOrNull { it.id == placeId } ?: error("No place $placeId")
        notify(party, if (entered) "placeIn" else "placeOut", child,
            if (entered) "${child.name} arrived at ${place.title}" else "${child.name} left ${place.title}")
    }

    @Synchronized
    fun expireTokens() = tokens.clear()

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val bytes: ByteArray
        var type = "application/json; charset=UTF-8"
        val path = ex.requestURI.rawPath
        val file = if (path.startsWith("/files/")) synchronized(this) { files[path.substring(7)] } else null
        if (file != null) {
            bytes = file
            type = "image/jpeg"
        } else {
            val reply = try {
                synchronized(this) { route(ex) }
            } catch (e: RuntimeException) {
                Reply(400, "Bad request: ${e.message}")
            }
            bytes = gson.toJson(mapOf("code" to reply.code, "message" to reply.message, "data" to reply.data)).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Reply {
        val parts = ex.requestURI.rawPath.trim('/').split("/")
        if (parts.size < 3 || parts[0] != "v2") return Reply(404, "Unknown path ${ex.requestURI.rawPath}")
        val deviceId = URLDecoder.decode(parts[1], "UTF-8")
        val s = parts.drop(2).map { URLDecoder.decode(it, "UTF-8") }
        val method = ex.requestMethod
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val body: JsonObject by lazy { JsonParser.parseString(text).asJsonObject }
        fun m(verb: String, vararg p: String) = method == verb && s.size == p.size && p.indices.all { p[it] == "*" || p[it] == s[it] }
        fun str(key: String) = body.get(key)?.takeIf { !it.isJsonNull }?.asString

        if (m("POST", "token")) {
            val params = body
            tokenParams[deviceId] = params
            (str("pushToken") ?: str("iosPushToken"))?.let { pushTokens[deviceId] = it; lastPushToken = it }
            tokens.values.removeAll { it == deviceId }
            val token = UUID.randomUUID().toString()
            tokens[token] = deviceId
            return Reply(0, "", mapOf("token" to token))
        }
        if (m("GET", "clientVersion")) {
            val version = query["version"] ?: ""
            return Reply(0, "", mapOf("isNeedUpdate" to (minVersion?.let { older(version, it) } ?: false),
                "isUpdateExists" to ((latestVersion ?: minVersion)?.let { older(version, it) } ?: false)))
        }
        if (tokens[ex.requestHeaders.getFirst("Authorization") ?: ""] != deviceId) return Reply(40001, "Token is invalid or expired")

        if (m("GET", "clientConfiguration")) return Reply(0, "", mapOf("configuration" to mapOf(
            "locationUpdateRequestInterval" to locationUpdateRequestInterval.toString(),
            "childListUpdateRequestInterval" to childListUpdateRequestInterval.toString(),
            "isLoggingEnabled" to isLoggingEnabled, "isMapLocationCallEnabled" to isMapLocationCallEnabled,
            "subscriptionProductId" to subscriptionProductId)))
        if (m("PUT", "login")) {
            val login = str("login") ?: return Reply(400, "login is required")
            if (accounts[login] == null) return Reply(42, "Account not found")
            sessions[deviceId] = login
            return Reply(0, "")
        }
        if (m("POST", "account")) {
            val login = str("login")?.takeIf { it.isNotBlank() } ?: return Reply(400, "login is required")
            if (accounts.containsKey(login)) return Reply(43, "Account already exists")
            val account = Account(nextId(), login, str("type") ?: "device")
            accounts[login] = account
            parties.add(Party(nextId(), account, newCode()))
            return Reply(0, "")
        }
        if (m("GET", "geocode")) {
            val lat = query["latitude"]?.toDoubleOrNull() ?: return Reply(400, "latitude is required")
            val lon = query["longitude"]?.toDoubleOrNull() ?: return Reply(400, "longitude is required")
            return Reply(0, "", mapOf("address" to geocoder(lat, lon).address))
        }

        val account = sessions[deviceId]?.let { accounts[it] } ?: return Reply(41, "Not logged in")
        val party = parties.first { it.owner == account }
        val subscription = account.subscription ?: Subscription("", false, false, "")
        when {
            m("GET", "account") -> return Reply(0, "", mapOf("name" to account.name, "phone" to account.phone, "photo" to account.photo,
                "geoShare" to account.geoShare, "kidMode" to account.kidMode, "showBattery" to account.showBattery,
                "abstractRights" to rights(account)))
            m("GET", "account", "settings") -> return Reply(0, "", account.settings)
            m("PATCH", "account", "settings", "update") -> {
                val b = body
                account.settings = Settings(b["inPlaceNotify"].asBoolean, b["outPlaceNotify"].asBoolean, b["lowBatteryNotify"].asBoolean)
                lastSettingsUpdate = account.settings
                return Reply(0, "")
            }
            m("GET", "subscriptionStatus") -> return Reply(0, "", subscription)
            m("PUT", "androidCheckSubscribe") -> {
                val purchase = Purchase(str("packageName") ?: "", str("productId") ?: "", str("purchaseToken") ?: "")
                purchaseChecks.add(purchase)
                if (purchase.purchaseToken.isBlank() || !purchaseVerifier(purchase)) return Reply(46, "The purchase could not be verified")
                val expires = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(Date((now() + 30 * 86400) * 1000))
                account.subscription = Subscription(expires, true, false, purchase.productId)
                return Reply(0, "", account.subscription)
            }
            m("GET", "party") -> return Reply(0, "", listOf(partyJson(party, account)))
            m("GET", "historyPoints", "*", "mapLocation") -> {
                val point = history.firstOrNull { it.id == s[1] && party.children.any { c -> c.id == it.childId } }
                    ?: return Reply(44, "History point not found")
                val a = geocoder(point.latitude, point.longitude)
                party.children.firstOrNull { it.historyPointId == point.id }?.let { it.address = a.address; it.city = a.city; it.country = a.country }
                return Reply(0, "", mapOf("id" to point.id, "language" to (tokenParams[deviceId]?.get("locale")?.takeIf { !it.isJsonNull }?.asString ?: "en"),
                    "address" to a.address, "city" to a.city, "country" to a.country, "timestamp" to point.timestamp.toString(),
                    "latitude" to point.latitude.toString(), "longitude" to point.longitude.toString()))
            }
            s.firstOrNull() != "party" || s.size < 2 -> return Reply(404, "Not supported: $method ${s.joinToString("/")}")
        }
        if (s[1] != party.id) return Reply(403, "No access to this party")
        fun child(id: String) = party.children.firstOrNull { it.id == id }
        when {
            m("GET", "party", "*") -> return Reply(0, "", partyJson(party, account))
            m("GET", "party", "*", "child") -> return Reply(0, "", party.children.map { childJson(it) })
            m("POST", "party", "*", "child", "create") -> {
                val name = str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: return Reply(400, "name is required")
                val child = Child(nextId(), name, storePhoto(str("photo")), newCode())
                party.children.add(child)
                notify(party, "kidAdded", child, "$name was added")
                return Reply(0, "")
            }
            m("PATCH", "party", "*", "child", "*", "update") -> {
                val child = child(s[3]) ?: return Reply(44, "Child not found")
                child.name = str("name")?.trim()?.takeIf { it.isNotEmpty() } ?: return Reply(400, "name is required")
                child.photo = storePhoto(str("photo"))
                return Reply(0, "")
            }
            m("DELETE", "party", "*", "member", "*", "kick") -> {
                val child = child(s[3]) ?: return Reply(44, "Member not found")
                party.children.remove(child)
                return Reply(0, "")
            }
            m("GET", "party", "*", "child", "*", "trails", "daily") -> {
                val child = child(s[3]) ?: return Reply(44, "Child not found")
                val from = query["from"]?.toLongOrNull() ?: return Reply(400, "from is required")
                val to = query["to"]?.toLongOrNull() ?: return Reply(400, "to is required")
                return Reply(0, "", trails(party, child, from, to))
            }
            m("POST", "party", "*", "child", "*", "alarm") -> {
                val child = child(s[3]) ?: return Reply(44, "Child not found")
                child.alarm = Alarm(now())
                notify(party, "alarm", child, "Alarm sent to ${child.name}")
                return Reply(0, "")
            }
            m("GET", "party", "*", "child", "*", "alarm") -> {
                val alarm = child(s[3])?.alarm ?: return Reply(44, "Alarm not found")
                return Reply(0, "", mapOf("receivedTimestamp" to alarm.receivedTimestamp, "sentTimestamp" to alarm.sentTimestamp))
            }
            m("GET", "party", "*", "notification") -> return Reply(0, "", party.notifications.reversed().map { n ->
                mapOf("id" to n.id, "type" to n.type, "icon" to "", "dateAt" to SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(Date(n.timestamp * 1000)),
                    "photo" to n.photo, "message" to n.message, "memberId" to n.memberId, "cardColor" to "#FFFFFF",
                    "secondaryCardColor" to "#FFFFFF", "kidName" to (child(n.memberId)?.name ?: ""))
            })
            m("GET", "party", "*", "place") -> return Reply(0, "", party.places.map { placeJson(it) })
            m("POST", "party", "*", "place") -> {
                val place = Place(nextId(), party.id, "", "", "", 0.0, 0.0, 0)
                return updatePlace(place, body) ?: Reply(0, "").also { party.places.add(place) }
            }
            m("PATCH", "party", "*", "place", "*") -> {
                val place = party.places.firstOrNull { it.id == s[3] } ?: return Reply(44, "Place not found")
                val copy = Place(place.id, place.partyId, place.title, place.icon, place.address, place.latitude, place.longitude, place.radius)
                return updatePlace(copy, body) ?: Reply(0, "").also { party.places[party.places.indexOf(place)] = copy }
            }
            m("DELETE", "party", "*", "place", "*") ->
                return if (party.places.removeAll { it.id == s[3] }) Reply(0, "") else Reply(44, "Place not found")
        }
        return Reply(404, "Not supported: $method ${s.joinToString("/")}")
    }

    /** Fills a place from a create/update body (numbers may come as strings); returns an error reply or null. */
    private fun updatePlace(place: Place, b: JsonObject): Reply? {
        fun v(key: String) = b[key]?.takeIf { !it.isJsonNull }?.asString
        place.title = v("title")?.trim()?.takeIf { it.isNotEmpty() } ?: return Reply(400, "title is required")
        place.latitude = v("latitude")?.toDoubleOrNull() ?: return Reply(400, "latitude is required")
        place.longitude = v("longitude")?.toDoubleOrNull() ?: return Reply(400, "longitude is required")
        place.radius = v("radius")?.toDoubleOrNull()?.toInt()?.takeIf { it > 0 } ?: return Reply(400, "radius must be positive")
        place.icon = v("icon") ?: place.icon
        place.address = v("address")?.takeIf { it.isNotEmpty() } ?: geocoder(place.latitude, place.longitude).address
        return null
    }

    /** Stays (2+ consecutive points within 100 m) become "point" entries; the movement between them becomes "trail" entries. */
    private fun trails(party: Party, child: Child, from: Long, to: Long): List<Map<String, Any?>> {
        val clusters = mutableListOf<MutableList<HistoryPoint>>()
        history.filter { it.childId == child.id && it.timestamp in from..to }.sortedBy { it.timestamp }.forEach { p ->
            val last = clusters.lastOrNull()
            if (last != null && distance(last[0].latitude, last[0].longitude, p.latitude, p.longitude) <= 100) last.add(p) else clusters.add(mutableListOf(p))
        }
        val entries = mutableListOf<Map<String, Any?>>()
        var segment = mutableListOf<Map<String, Any?>>()
        var moving = 0
        fun entry(type: String, points: List<Map<String, Any?>>): Map<String, Any?> {
            val first = points.first(); val last = points.last()
            val ids = points.flatMap { it["placeIdList"] as List<*> }.distinct()
            return mapOf("points" to points, "type" to type,
                "from" to (first["timestamp"] as Long) - if (type == "point") first["duration"] as Long else 0L,
                "to" to (last["timestamp"] as Long) - if (type == "point") 0L else last["duration"] as Long,
                "deviceId" to child.id, "accountId" to child.id,
                "map" to points.joinToString("") { "|${it["latitude"]},${it["longitude"]}" },
                "places" to party.places.filter { it.id.toLong() in ids }.map {
                    mapOf("latitude" to it.latitude, "longitude" to it.longitude, "address" to it.address, "radius" to it.radius, "title" to it.title)
                })
        }
        for (c in clusters) {
            if (c.size < 2) {
                segment.add(pointJson(party, c[0], c[0].timestamp, 0)); moving++; continue
            }
            val stay = pointJson(party, c[0], c.last().timestamp, c.last().timestamp - c[0].timestamp)
            if (segment.isNotEmpty()) entries.add(entry("trail", segment + stay))
            entries.add(entry("point", listOf(stay)))
            segment = mutableListOf(stay); moving = 0
        }
        if (moving > 0) entries.add(entry("trail", segment))
        return entries
    }

    private fun pointJson(party: Party, p: HistoryPoint, timestamp: Long, duration: Long): Map<String, Any?> {
        val a = geocoder(p.latitude, p.longitude)
        val ids = party.places.filter { distance(it.latitude, it.longitude, p.latitude, p.longitude) <= it.radius }.map { it.id.toLong() }
        return mapOf("latitude" to p.latitude, "longitude" to p.longitude, "timestamp" to timestamp, "deviceId" to p.childId,
            "accountId" to p.childId, "duration" to duration, "address" to a.address, "city" to a.city, "id" to p.id,
            "placeIdList" to ids, "placeId" to ids.map { it.toInt() })
    }

    private fun partyJson(party: Party, account: Account): Map<String, Any?> = mapOf("id" to party.id,
        "subscription" to (account.subscription?.isActive ?: false), "title" to "", "code" to party.code, "color" to "#E65D72",
        "status" to "Admin", "qrCode" to party.code, "inviteUrl" to "$root/invite/${party.code}",
        "members" to listOf(mapOf("isChecked" to false, "me" to true, "id" to account.id, "phone" to (account.phone ?: ""),
            "status" to "Admin", "name" to (account.name ?: ""), "photo" to (account.photo ?: ""), "showBattery" to account.showBattery,
            "geoShare" to account.geoShare, "deviceList" to emptyList<Any>())) +
            party.children.map { mapOf("isChecked" to false, "me" to false, "id" to it.id, "phone" to "", "status" to it.status,
                "name" to it.name, "photo" to it.photo, "showBattery" to true, "geoShare" to true, "deviceList" to emptyList<Any>()) },
        "concreteRights" to rights(account))

    private fun childJson(c: Child) = mapOf("id" to c.id, "photo" to c.photo, "name" to c.name, "status" to c.status,
        "historyPointId" to c.historyPointId, "code" to c.code, "latitude" to c.latitude, "longitude" to c.longitude,
        "address" to c.address, "country" to c.country, "city" to c.city, "timestamp" to c.timestamp, "battery" to c.battery,
        "cardColor" to "#FFFFFF", "secondaryCardColor" to "#FFFFFF")

    private fun placeJson(p: Place) = mapOf("id" to p.id, "icon" to p.icon, "address" to p.address, "latitude" to p.latitude,
        "longitude" to p.longitude, "partyId" to p.partyId, "radius" to p.radius, "title" to p.title, "isCreate" to false)

    private fun rights(account: Account) = listOf("child.create", "child.kick", "alarm.create", "notification.read") +
        if (account.subscription?.isActive == true) listOf("place.manage", "trail.read") else emptyList()

    private fun notify(party: Party, type: String, child: Child, message: String) {
        party.notifications.add(Notification(nextId(), type, child.id, child.photo, message, now()))
        val settings = party.owner.settings
        if ((type != "placeIn" || settings.inPlaceNotify) && (type != "placeOut" || settings.outPlaceNotify)) push(party.owner, type, message)
    }

    private fun push(account: Account, task: String, body: String?) =
        sessions.filterValues { it == account.login }.keys.mapNotNull { pushTokens[it] }.forEach { pushes.add(Push(it, task, body)) }

    /** A Base64 image is kept and served under /files/; anything else (a URL, "") is kept as sent. */
    private fun storePhoto(photo: String?): String {
        if (photo.isNullOrEmpty()) return ""
        val bytes = try { Base64.getMimeDecoder().decode(photo) } catch (e: IllegalArgumentException) { return photo }
        val name = nextId() + ".jpg"
        files[name] = bytes
        return "$root/files/$name"
    }

    private fun newCode(): String = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")

    private fun older(version: String, than: String): Boolean {
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = than.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) (a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }).let { if (it != 0) return it < 0 }
        return false
    }

    companion object {
        /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
        @JvmStatic
        fun start(port: Int = 0): Backend {
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val pool = Executors.newCachedThreadPool { Thread(it, "backend-stand-in").apply { isDaemon = true } }
            val backend = Backend(server, pool)
            server.createContext("/") { backend.handle(it) }
            server.executor = pool
            server.start()
            return backend
        }

        fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
            return 6371000.0 * 2 * atan2(sqrt(h), sqrt(1 - h))
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start(args.firstOrNull()?.toInt() ?: 0)
            println(backend.baseUrl)
            Thread.currentThread().join()
        }
    }
}

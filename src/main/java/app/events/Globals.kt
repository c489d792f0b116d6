/*
 * Process-wide AppLog plumbing shared by every Host: the application context (set by each Host,
 * the last one wins), a query builder that turns header fields into URL parameters, and a blocking
 * JSON POST used for register calls.
 */
package app.events

import android.content.Context
import android.os.Build
import org.json.JSONObject
import tracker.sdk.api.Level
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID

/** What the AppLog hosts share: the app, the URL builder, the network. */
object Globals {
    lateinit var application: Context
    val urlBuilder = UrlBuilder()
    val network = Network()
}

class UrlBuilder {
    /** uri with the app's parameters from header (L1; L0 none); withIds adds the ids it already has. */
    fun build(header: JSONObject, uri: String, withIds: Boolean, level: Level): String {
        if (level == Level.L0) return uri
        val keys = mutableListOf("aid", "channel", "version_code", "device_platform")
        if (withIds) keys += listOf("device_id", "install_id")
        // Empty or missing header fields are skipped and values are URL-encoded; aid 1 and channel
        // "a b" give aid=1&channel=a+b.
        val query = keys.filter { header.optString(it).isNotEmpty() }
            .joinToString("&") { it + "=" + URLEncoder.encode(header.optString(it), "UTF-8") }
        // Joins with & when uri already has a query, else with ?, and returns uri unchanged when
        // no field had a value.
        return if (query.isEmpty()) uri else uri + (if ('?' in uri) "&" else "?") + query
    }
}

class Network {
    /** POSTs body as JSON to url; answers the JSON the server gave (throws when it gave none). */
    fun register(url: String, body: JSONObject): JSONObject? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Blocks the calling thread; an error status of 400 or above makes inputStream throw,
            // and a reply that is not a JSON object throws JSONException, so the nullable return
            // is never null here.
            return JSONObject(connection.inputStream.use { String(it.readBytes()) })
        } finally {
            // Runs on failure too, releasing the connection.
            connection.disconnect()
        }
    }
}

object BodyBuilder {
    /** The register request's body. */
    fun build(header: JSONObject): JSONObject = JSONObject().put("header", header)
}

object RequestIds {
    val generator = Generator()

    class Generator {
        fun next(): String = UUID.randomUUID().toString()
    }
}

/** Whether the device may give an OAID (the advertising id of Android 10 and later). */
class OaidChecker {
    class Result(val maySupport: Boolean)

    fun check(context: Context): Result = Result(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)

    companion object {
        val instance = OaidChecker()
    }
}

/*
 * Turns a raw exchange into one request whose typed readers look up a name in the query string
 * first, then in form or multipart text fields, then among the JSON body's primitive values; lists
 * are read only from a JSON array. Every refusal is an ApiError that the dispatcher answers with
 * its status. Replies go out as UTF-8 JSON, and a HEAD reply carries the Content-Length but no
 * body.
 */
package stubs

// HTTP plumbing of the backend stand-in (see KadBackend.kt): request parsing and JSON answers.

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer
import java.net.URLDecoder

/** A refusal, answered as {"success":false,"error":message} with the given HTTP status. */
internal class ApiError(val status: Int, message: String) : Exception(message)

/** Refuses the request. Most refusals are HTTP 200 because the app reads `error` only from 2xx bodies. */
internal fun refuse(message: String, status: Int = 200): Nothing = throw ApiError(status, message)

internal class FilePart(val fileName: String, val contentType: String?, val bytes: ByteArray)

/**
 * One request with its parameters merged from the query string and the body, whichever of JSON,
 * form-urlencoded or multipart it is. Files are the multipart parts that carry a filename.
 */
internal class ApiRequest(
    val bearer: String?,
    contentType: String?,
    rawQuery: String?,
    body: ByteArray,
) {
    private val query = parseForm(rawQuery.orEmpty())
    private val fields = HashMap<String, String>()
    private var json: JsonObject? = null
    val files = HashMap<String, FilePart>()
    val isMultipart = contentType.orEmpty().lowercase().startsWith("multipart/")

    init {
        val type = contentType.orEmpty().lowercase()
        when {
            body.isEmpty() -> Unit
            isMultipart -> readMultipart(contentType!!, body)
            type.startsWith("application/x-www-form-urlencoded") -> fields += parseForm(body.toString(Charsets.UTF_8))
            else -> json = try {
                JsonParser.parseString(body.toString(Charsets.UTF_8)).asJsonObject
            } catch (e: Exception) {
                throw ApiError(400, "Invalid JSON body")
            }
        }
    }

    fun str(name: String): String? {
        query[name]?.let { return it }
        fields[name]?.let { return it }
        val e = json?.get(name) ?: return null
        return if (e.isJsonPrimitive) e.asString else null
    }

    fun int(name: String): Int? {
        val raw = str(name)?.trim() ?: return null
        return raw.toIntOrNull() ?: refuse("$name must be a number", 400)
    }

    fun reqInt(name: String): Int = int(name) ?: refuse("$name is required", 400)

    fun intList(name: String): List<Int> {
        val e = json?.get(name) ?: return emptyList()
        if (e.isJsonNull) return emptyList()
        if (!e.isJsonArray) refuse("$name must be a list", 400)
        return e.asJsonArray.map { it.asString.trim().toIntOrNull() ?: refuse("$name must hold numbers", 400) }
    }

    private fun readMultipart(contentType: String, body: ByteArray) {
        val boundary = contentType.toMediaTypeOrNull()?.parameter("boundary") ?: refuse("Missing multipart boundary", 400)
        try {
            MultipartReader(Buffer().write(body), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val bytes = part.body.readByteArray()
                    val name = dispositionParam(disposition, "name") ?: continue
                    val fileName = dispositionParam(disposition, "filename")
                    if (fileName != null) files[name] = FilePart(fileName, part.headers["Content-Type"], bytes)
                    else fields[name] = bytes.toString(Charsets.UTF_8)
                }
            }
        } catch (e: java.io.IOException) {
            refuse("Malformed multipart body", 400)
        }
    }

    private fun dispositionParam(disposition: String, key: String): String? =
        Regex("""(?i)(?:^|;)\s*$key=(?:"([^"]*)"|([^;]*))""").find(disposition)
            ?.let { it.groupValues[1].ifEmpty { it.groupValues[2].trim() } }
}

internal fun parseForm(s: String): Map<String, String> =
    s.split('&').filter { it.isNotEmpty() }.associate { pair ->
        val key = pair.substringBefore('=')
        val value = if ('=' in pair) pair.substringAfter('=') else ""
        URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
    }

private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

internal fun HttpExchange.send(status: Int, bytes: ByteArray, contentType: String, headOnly: Boolean = false) {
    responseHeaders.set("Content-Type", contentType)
    if (headOnly) {
        responseHeaders.set("Content-Length", bytes.size.toString())
        sendResponseHeaders(status, -1)
    } else {
        sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) responseBody.write(bytes)
    }
}

internal fun HttpExchange.sendJson(status: Int, body: Any) =
    send(status, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

/*
 * Runs JSON calls against the backend. get and post build an OkHttp request from baseUrl plus a
 * relative path. call executes it on the IO dispatcher, turns a failed status into ApiException
 * and decodes a successful body with the given strategy. The repositories and SessionManager wrap
 * these calls in runCatching, so a failure reaches them as a Result or a kept value, not as a
 * throw.
 */
package repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/** The backend refused a call; [message] is the reason it gave. */
class ApiException(message: String) : IOException(message)

/** JSON over HTTP against the backend at [baseUrl], a setting that the app's start passes in. */
class Api(private val baseUrl: String, val client: OkHttpClient) {
    /**
     * The path is appended as it is, so baseUrl has to end with a slash for paths such as
     * api/lives/1.
     */
    suspend fun <T> get(path: String, reader: DeserializationStrategy<T>): T =
        call(Request.Builder().url(baseUrl + path).build(), reader)

    suspend fun <T> post(path: String, body: JsonObject, reader: DeserializationStrategy<T>): T =
        call(Request.Builder().url(baseUrl + path).post(body.toString().toRequestBody(JSON)).build(), reader)

    private suspend fun <T> call(request: Request, reader: DeserializationStrategy<T>): T = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { response ->
            val text = response.body!!.string()
            if (!response.isSuccessful) {
                // The reason is read from a message field in a JSON object body. Any other body,
                // or one without message, gives HTTP and the status code, for example HTTP 500.
                val reason = runCatching { json.parseToJsonElement(text) as JsonObject }.getOrNull()?.get("message")
                throw ApiException(reason?.jsonPrimitive?.content ?: "HTTP ${response.code}")
            }
            json.decodeFromString(reader, text)
        }
    }

    companion object {
        private val JSON = "application/json".toMediaType()
        /**
         * ignoreUnknownKeys lets each model list only the fields it uses, and extra keys in a
         * reply are skipped.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}

/*
 * Wraps a Ktor HttpResponse, copying its status at construction and parsing the body as JSON only
 * when asked.
 */
package com.braviria.internal

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import org.json.JSONObject

class ServerResponse(internal val originalResponse: HttpResponse) {
    val status: HttpStatusCode = originalResponse.status

    suspend fun bodyAsJson(): JSONObject {
        // JSONObject throws JSONException when the body text is not a JSON object.
        return JSONObject(originalResponse.bodyAsText())
    }

    override fun toString(): String {
        return "ServerResponse(originalResponse=$originalResponse)"
    }
}

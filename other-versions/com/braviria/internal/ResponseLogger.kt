/*
 * Writes the response half of an HTTP log into the LogCollector that RequestLogger stored in the
 * call attributes. The status, URL, duration and headers come first. The body follows only when it
 * has bytes, is neither encoded nor compressed, and reads as plain text. Whatever was built is
 * flushed into the collector even when writing fails.
 */
package com.braviria.internal

import io.ktor.client.statement.HttpResponse
import io.ktor.http.charset
import io.ktor.http.contentType
import io.ktor.utils.io.core.readText
import java.nio.charset.Charset

internal class ResponseLogger(
        private val requestLogger: RequestLogger
) {
    suspend fun logResponse(response: HttpResponse) {
        // Read outside the try, so the collector must already be in the attributes, as logRequest
        // places it.
        val logCollector = response.call.attributes[LoggerAttributes.logCollectorKey]
        val logBuilder = StringBuilder()

        try {
            writeResponse(response, logBuilder)
        } catch (throwable: Throwable) {
            LogCategory.NETWORK.logError(throwable) { "Failed to log response" }
        } finally {
            flush(logCollector, logBuilder)
        }
    }

    private suspend fun writeResponse(response: HttpResponse, builder: StringBuilder) {
        val url = response.call.request.url
        // Both timestamps are in milliseconds, so a request sent at 1200 and answered at 1500
        // shows 300ms.
        val duration = response.responseTime.timestamp - response.requestTime.timestamp
        val headers = response.headers.entries()

        builder
                .append("<-- ${response.status} $url (${duration}ms)")
                .appendLine()

        LogFormatter.appendHeaders(
                sb = builder,
                headers = headers,
                redactedHeaders = requestLogger.redactedHeaders
        )

        val content = response.content

        // Suspends until some bytes can be read or the channel is closed, so the check below sees
        // real data.
        content.awaitContent()

        if (content.availableForRead <= 0) {
            builder.append("<-- END HTTP").appendLine()
            return
        }

        if (BodyChecks.isEncoded(headers) || BodyChecks.isCompressed(headers)) {
            builder.append("<-- END HTTP (encoded body omitted)").appendLine()
            return
        }

        val contentType = response.contentType()
        val charset: Charset = contentType?.charset() ?: Charsets.UTF_8

        // A body that cannot be read as text is reported as binary
        val responseText = runCatching {
            content.readRemaining().readText(charset = charset)
        }.getOrNull()

        // An empty read is reported here as binary too, with the count of bytes read so far.
        if (responseText.isNullOrEmpty() || !BodyChecks.isPlainText(responseText)) {
            builder.append("<-- END HTTP (binary ${content.totalBytesRead}-byte body omitted)").appendLine()
            return
        }

        builder.appendLine()
        builder.append(responseText).appendLine()

        builder.append("<-- END HTTP (${content.totalBytesRead}-byte body)").appendLine()
    }

    private fun flush(logCollector: LogCollector, logBuilder: StringBuilder) {
        // The text is trimmed first, and finishResponse is called here as well as by the request
        // body reader.
        logCollector.responseLog.append(logBuilder.toString().trim())
        logCollector.finishResponse()
    }
}

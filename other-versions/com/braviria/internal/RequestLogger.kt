/*
 * Logs an outgoing Ktor request as a header block and a body text, both gathered in a
 * LogCollector. The collector is created per request and stored in the request attributes, where
 * ResponseLogger finds it under the same key. The body is read from a ByteChannel by a coroutine
 * that, when it completes, appends the text and calls finishResponse, which the response side also
 * calls.
 */
package com.braviria.internal

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import io.ktor.http.charset
import io.ktor.http.content.OutgoingContent
import io.ktor.util.AttributeKey
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.core.readText
import java.nio.charset.Charset
import java.util.TreeSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class RequestLogger(
        val redactedHeaders: TreeSet<String>
) {
    suspend fun logRequest(request: HttpRequestBuilder): Any? {
        // Throws ClassCastException if the body is not yet an OutgoingContent.
        val content = request.body as OutgoingContent

        val logCollector = LogCollector()
        request.attributes.put(LoggerAttributes.logCollectorKey, logCollector)

        val sb = StringBuilder()
        sb.append("--> ${request.method.value} ${Url(request.url)}").appendLine()

        val contentType = content.contentType
        if (contentType != null) {
            LogFormatter.appendHeader(sb, HttpHeaders.ContentType, contentType.toString())
        }
        val contentLength = content.contentLength
        if (contentLength != null) {
            LogFormatter.appendHeader(sb, HttpHeaders.ContentLength, contentLength.toString())
        }
        // Request headers are written before content headers, and both receive the redacted-name
        // set.
        LogFormatter.appendHeaders(sb, request.headers.entries(), redactedHeaders)
        LogFormatter.appendHeaders(sb, content.headers.entries(), redactedHeaders)

        val requestHeaders = sb.toString()
        if (requestHeaders.isNotEmpty()) {
            logCollector.requestLog.append(requestHeaders.trim()).appendLine()
        }
        if (requestHeaders.isEmpty()) {
            // The request log is written only once
            if (logCollector.requestLogDone.compareAndSet(false, true)) {
                val requestLog = logCollector.requestLog.trim().toString()
                if (requestLog.isNotEmpty()) {
                    LogCategory.NETWORK.log { requestLog }
                }
            }
            return null
        }

        val requestBody = StringBuilder()

        // With no content type, or one without a charset, the body is decoded as UTF-8.
        val charset: Charset = content.contentType?.charset() ?: Charsets.UTF_8

        // The body is copied into the channel and collected as text for the log
        val channel = ByteChannel()
        // Unconfined starts the reader on the current thread, and readRemaining then suspends
        // until the channel is closed.
        GlobalScope.launch(Dispatchers.Unconfined) {
            requestBody.append(channel.readRemaining().readText(charset = charset))
        }.invokeOnCompletion {
            logCollector.requestLog.append(requestBody.toString())
            logCollector.finishResponse()
        }

        return LogFormatter.observe(content, channel)
    }

    companion object {
        val sharedHelper = HttpMonitorPlugin()
        val loggerAttributeKey = AttributeKey<LogCollector>("BraviriaLogger")
    }

}

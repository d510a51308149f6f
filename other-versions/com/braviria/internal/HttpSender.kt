/*
 * Sends one outgoing message over Ktor and turns the outcome into a handled result or a thrown
 * error. The message is enriched first, and messages of Braviria origin are also rebuilt through
 * OutgoingMessageBuilder. A fresh HttpRequestBuilder is set up from the message, then passed to
 * the caller's block, then executed on the shared client. Failures other than cancellation are
 * logged, converted by the response factory, reported to the error listener and rethrown.
 */
package com.braviria.internal

import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.request
import io.ktor.client.statement.HttpStatement
import kotlin.coroutines.cancellation.CancellationException

internal class HttpSender(
        private val httpClient: HttpClient,
        private val enricher: MessageEnricher,
        private val requestFactory: RequestFactory,
        private val responseFactory: ResponseFactory,
        private val onErrorDetectListener: ErrorDetectListener,
) {
    suspend fun sendRequest(
            source: OutgoingMessage,
            block: HttpRequestBuilder.() -> Unit
    ): Any? {
        // Declared outside the try so the error path can report the adjusted message when
        // preparation got that far, and the source otherwise.
        var message: OutgoingMessage? = null
        try {
            val enriched = enricher.enrich(source)
            // Messages of Braviria origin are rebuilt through their builder
            message = if (enriched.origin != MessageOrigin.BRAVIRIA) {
                enriched
            } else {
                val messageBuilder = OutgoingMessageBuilder(enriched)
                BraviriaMessageAdjustment(messageBuilder)
                OutgoingMessage(messageBuilder)
            }
            val builder = request(
                    MessageRequestSetup(
                            analyticsRequestFactory = requestFactory,
                            sourceRequest = message
                    )
            )
            // Runs after the setup, so the caller's block can overwrite anything the setup wrote.
            builder.block()
            return HttpStatement(builder, httpClient).execute().let {
                // The handler receives the original source, not the enriched or rebuilt message.
                responseFactory.handle(source, it)
            }
        } catch (e: Exception) {
            // A cancelled caller is no failed request: cancellation goes on unchanged.
            if (e is CancellationException) throw e
            LogCategory.NETWORK.logError(e) { "Request failed" }
            val error = responseFactory.toError(e)
            onErrorDetectListener.invoke(message ?: source, error)
            throw error
        }
    }
}

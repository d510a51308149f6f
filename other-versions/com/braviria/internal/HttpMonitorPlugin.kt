/*
 * Ktor client plugin that builds an HttpLogger from a configuration block at the configured level.
 * It logs each request in the send pipeline's Monitoring phase and each response through a
 * ResponseObserver it installs. The receive and response interceptors only proceed, and the key is
 * shared with HttpLogger.
 */
package com.braviria.internal

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.observer.ResponseObserver
import io.ktor.client.request.HttpSendPipeline
import io.ktor.client.statement.HttpReceivePipeline
import io.ktor.client.statement.HttpResponsePipeline
import io.ktor.util.AttributeKey

class HttpMonitorPlugin : HttpClientPlugin<HttpLoggerConfig, HttpLogger> {
    override fun prepare(block: HttpLoggerConfig.() -> Unit): HttpLogger =
        HttpLoggerConfig().apply(block).run { HttpLogger(level) }

    override fun install(plugin: HttpLogger, client: HttpClient) {
        client.sendPipeline.intercept(HttpSendPipeline.Monitoring) { plugin.logRequest(context) }
        client.receivePipeline.intercept(HttpReceivePipeline.State) { proceed() }
        client.responsePipeline.intercept(HttpResponsePipeline.Receive) { proceed() }
        ResponseObserver.Plugin.install(ResponseObserver({ response -> plugin.logResponse(response) }), client)
    }

    override val key: AttributeKey<HttpLogger> get() = HttpLogger.loggerAttributeKey
}

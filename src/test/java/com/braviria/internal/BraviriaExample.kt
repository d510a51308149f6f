/*
 * Runs the internal pieces once and prints what each gives back instead of asserting. A Koin with
 * fixed core and support components is resolved for a scoped and an unscoped caller. A config
 * request goes through a mock engine that fails once and is retried under
 * RetryOnExceptionPredicate. A mixed flow of bridge events passes through FilteringCollector.
 * Finally the ODID is fetched with the application's context.
 */
package com.braviria.internal

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.request.get
import io.ktor.http.HttpHeaders
import io.ktor.http.headersOf
import java.io.IOException
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start: does the calling SDK's part (its Koin, its HTTP client on a mock server, its bridge
 * events and the app's context) and prints what each of the five parts gives back.
 */
@RunWith(RobolectricTestRunner::class)
class BraviriaExample {
    /**
     * An event that is not a BridgeMessageEvent, so FilteringCollector should drop it.
     */
    object Ping : BridgeEvent

    @Test
    fun run() = runBlocking<Unit> {
        val core = CoreComponent()
        val support = SupportComponent()
        val koin = sdkKoin(core, support)
        println("BraviriaExample: the Koin's $core and $support")
        // The scoped caller gets a CoreComponent made in its own scope, not the core printed
        // above.
        println("BraviriaExample: scoped caller gets ${CoreComponentResolver(ScopedCaller(koin))()}")
        println("BraviriaExample: unscoped caller gets ${CoreComponentResolver(UnscopedCaller(koin))()} and ${SupportComponentResolver(UnscopedCaller(koin))()}")

        var calls = 0
        val client = HttpClient(MockEngine {
            // The first request throws and the retry predicate accepts IOException, so the second
            // request answers and the body reports attempt 2.
            if (++calls == 1) throw IOException("connection reset")
            respond("""{"status":"ok","attempt":$calls}""", headers = headersOf(HttpHeaders.ContentType, "application/json"))
        }) {
            install(HttpRequestRetry) {
                retryOnExceptionIf(maxRetries = 2, RetryOnExceptionPredicate)
                // A zero delay between retries keeps the run immediate.
                delayMillis { 0 }
            }
        }
        val response = ServerResponse(client.get("https://server.test/config"))
        println("BraviriaExample: ${response.status} after $calls calls, body ${response.bodyAsJson()}")

        val forwarded = mutableListOf<BridgeEvent>()
        // Only the two FORWARDED messages should reach the list; both Ping events are dropped.
        flowOf(Ping, BridgeMessageEvent(BridgeEventType.FORWARDED, "hello"), Ping, BridgeMessageEvent(BridgeEventType.FORWARDED, "bye"))
            .collect(FilteringCollector { forwarded.add(it) })
        println("BraviriaExample: forwarded $forwarded")

        // Prints the ODID, or null if fetching it failed, as BraviriaTest checks.
        println("BraviriaExample: ODID ${FetchOdidContinuation(OdidProvider(RuntimeEnvironment.getApplication()))}")
    }
}

/*
 * Checks the internal pieces with assertions. FilteringCollector passes only forwarded messages.
 * FetchOdidContinuation gives an id, or null when the context throws. The component resolvers
 * prefer the caller's scope. ServerResponse exposes the status and a JSON object body. The shared
 * retry predicate retries exceptions but not errors. HTTP tests use a mock engine whose handler
 * counts every request, retries included, in calls.
 */
package com.braviria.internal

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockRequestHandleScope
import io.ktor.client.engine.mock.respond
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.request.HttpRequestData
import io.ktor.client.request.HttpResponseData
import io.ktor.client.request.get
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BraviriaTest {
    object OtherEvent : BridgeEvent

    /**
     * Incremented before the handler runs, so the handler sees 1 on the first request.
     */
    private var calls = 0

    /**
     * Every client retries up to twice with no delay, and only when RetryOnExceptionPredicate
     * accepts the thrown failure.
     */
    private fun client(handler: suspend MockRequestHandleScope.(HttpRequestData) -> HttpResponseData) =
        HttpClient(MockEngine { calls++; handler(it) }) {
            install(HttpRequestRetry) {
                retryOnExceptionIf(maxRetries = 2, RetryOnExceptionPredicate)
                delayMillis { 0 }
            }
        }

    @Test
    fun filteringCollectorPassesOnlyForwardedMessages() = runBlocking<Unit> {
        val message = BridgeMessageEvent(BridgeEventType.FORWARDED, "hello")
        val received = mutableListOf<BridgeEvent>()

        // OtherEvent comes before and after the message, and both copies must be dropped.
        flowOf(OtherEvent, message, OtherEvent).collect(FilteringCollector { received.add(it) })

        assertEquals(listOf<BridgeEvent>(message), received)
    }

    /**
     * The ten-second timeout fails the test instead of letting an unfinished fetch hang it.
     */
    @Test(timeout = 10000)
    fun fetchOdidGivesTheIdOrNullOnFailure() = runBlocking<Unit> {
        val app = RuntimeEnvironment.getApplication()
        assertNotNull(FetchOdidContinuation(OdidProvider(app)))

        // A context whose preferences throw IllegalStateException should make the fetch return
        // null rather than throw.
        val broken = object : ContextWrapper(app) {
            override fun getSharedPreferences(name: String, mode: Int): SharedPreferences = throw IllegalStateException("locked")
        }
        assertNull(FetchOdidContinuation(OdidProvider(broken)))
        // NoClassDefFoundError is an Error, not an Exception, and must still give null.
        val unavailable = object : ContextWrapper(app) {
            override fun getSharedPreferences(name: String, mode: Int): SharedPreferences = throw NoClassDefFoundError("opendevice")
        }
        assertNull(FetchOdidContinuation(OdidProvider(unavailable)))
    }

    @Test
    fun resolversTakeTheCallersScopeElseItsKoin() {
        val core = CoreComponent()
        val support = SupportComponent()
        val koin = sdkKoin(core, support)

        assertSame(core, CoreComponentResolver(UnscopedCaller(koin))())
        assertSame(support, SupportComponentResolver(UnscopedCaller(koin))())
        val scoped = ScopedCaller(koin)
        // A scoped caller resolves from its own scope, so it gets a new instance rather than the
        // Koin's single.
        assertNotSame(core, CoreComponentResolver(scoped)())
        // Two lookups in the same scope give the same instance, so the scope holds one of each.
        assertSame(scoped.scope.get<CoreComponent>(), CoreComponentResolver(scoped)())
        assertNotSame(support, SupportComponentResolver(scoped)())
    }

    @Test
    fun serverResponseGivesStatusAndJsonObjectBody() = runBlocking<Unit> {
        // A 202 status is kept as it is, and the object body is parsed: config.level is 3.
        val response = ServerResponse(client { respond("""{"config":{"level":3}}""", HttpStatusCode.Accepted) }.get("https://server.test/"))

        assertEquals(HttpStatusCode.Accepted, response.status)
        assertEquals(3, response.bodyAsJson().getJSONObject("config").getInt("level"))
        // A top-level JSON array is not an object, so bodyAsJson throws JSONException.
        val array = ServerResponse(client { respond("[1, 2]") }.get("https://server.test/"))
        assertThrows(JSONException::class.java) { runBlocking { array.bodyAsJson() } }
    }

    @Test
    fun retriesAfterAnExceptionButNotAfterAnError() = runBlocking<Unit> {
        // The handler sees calls == 1 on the first request and throws IOException. The retry
        // succeeds, making 2 calls in all.
        val flaky = client { if (calls == 1) throw IOException("reset") else respond("ok") }
        assertEquals(HttpStatusCode.OK, flaky.get("https://server.test/").status)
        assertEquals(2, calls)

        calls = 0
        // OutOfMemoryError is not retried: it reaches the caller after a single request.
        val failing = client { throw OutOfMemoryError("no room") }
        assertThrows(OutOfMemoryError::class.java) { runBlocking { failing.get("https://server.test/") } }
        assertEquals(1, calls)
    }
}

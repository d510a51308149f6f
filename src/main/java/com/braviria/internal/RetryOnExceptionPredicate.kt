/*
 * Retry predicate for Ktor's HttpRequestRetry: it retries when the cause is an Exception, but not
 * when it is an Error.
 */
package com.braviria.internal

import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.request.HttpRequestBuilder

object RetryOnExceptionPredicate : (HttpRequestRetry.ShouldRetryContext, HttpRequestBuilder, Throwable) -> Boolean {
    override fun invoke(context: HttpRequestRetry.ShouldRetryContext, builder: HttpRequestBuilder, cause: Throwable): Boolean =
        cause is Exception
}

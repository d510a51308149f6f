package com.braviria.internal

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.createScope
import org.koin.core.scope.Scope

/**
 * The SDK's classes that call the resolvers: one with a Koin scope of its own, one without.
 */
class ScopedCaller(private val koin: Koin) : KoinScopeComponent {
    override fun getKoin() = koin
    override val scope: Scope by lazy { createScope(this) }
}

class UnscopedCaller(private val koin: Koin) : KoinComponent {
    override fun getKoin() = koin
}

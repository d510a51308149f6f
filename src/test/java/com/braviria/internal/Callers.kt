/*
 * Test helpers for the component resolvers. sdkKoin builds a separate Koin application that is
 * never started globally. It registers the given core and support components as singles, plus
 * scoped definitions that make new ones for each ScopedCaller. ScopedCaller opens its own scope on
 * that Koin; UnscopedCaller only reports the Koin.
 */
package com.braviria.internal

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.createScope
import org.koin.core.scope.Scope
import org.koin.dsl.koinApplication
import org.koin.dsl.module

/**
 * The SDK's classes that call the resolvers: one with a Koin scope of its own, one without.
 */
class ScopedCaller(private val koin: Koin) : KoinScopeComponent {
    override fun getKoin() = koin
    /**
     * Created lazily on first access. createScope(this) ties the scope to this instance and to the
     * ScopedCaller type, which matches the scope<ScopedCaller> block in sdkKoin.
     */
    override val scope: Scope by lazy { createScope(this) }
}

class UnscopedCaller(private val koin: Koin) : KoinComponent {
    override fun getKoin() = koin
}

/**
 * The SDK's Koin: the given components, and new ones in a ScopedCaller's own scope.
 */
fun sdkKoin(core: CoreComponent, support: SupportComponent): Koin = koinApplication {
    modules(module {
        single { core }
        single { support }
        // Definitions here resolve only inside a ScopedCaller's scope, each scope making its own
        // CoreComponent and SupportComponent once.
        scope<ScopedCaller> {
            scoped { CoreComponent() }
            scoped { SupportComponent() }
        }
    })
}.koin

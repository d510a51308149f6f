/*
 * Hands back whatever Koin the component reports through getKoin, with no scope lookup.
 */
package com.braviria.internal

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Gives the Koin that a component without a scope resolves from: the component's own.
 */
object KoinProvider {
    fun getKoin(component: KoinComponent): Koin = component.getKoin()
}

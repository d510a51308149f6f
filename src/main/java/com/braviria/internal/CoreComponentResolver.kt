/*
 * Resolves a CoreComponent from Koin on each call, using the component's own scope when it has one
 * and otherwise the Koin instance from KoinProvider.
 */
package com.braviria.internal

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

internal class CoreComponentResolver(private val component: KoinComponent) : () -> CoreComponent {

    override fun invoke(): CoreComponent {
        return if (component is KoinScopeComponent) {
            component.scope.get<CoreComponent>()
        } else {
            KoinProvider.getKoin(component).get<CoreComponent>()
        }
    }
}

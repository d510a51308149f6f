/*
 * Resolves a SupportComponent from Koin on each call, using the component's own scope when it has
 * one and otherwise the Koin instance from KoinProvider.
 */
package com.braviria.internal

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

internal class SupportComponentResolver(private val component: KoinComponent) : () -> SupportComponent {

    override fun invoke(): SupportComponent {
        return if (component is KoinScopeComponent) {
            component.scope.get<SupportComponent>()
        } else {
            KoinProvider.getKoin(component).get<SupportComponent>()
        }
    }
}

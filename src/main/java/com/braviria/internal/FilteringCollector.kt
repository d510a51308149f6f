/*
 * Forwards only bridge message events of type FORWARDED downstream and silently drops every other
 * event.
 */
package com.braviria.internal

import kotlinx.coroutines.flow.FlowCollector

class FilteringCollector(private val downstream: FlowCollector<BridgeEvent>) : FlowCollector<BridgeEvent> {
    override suspend fun emit(value: BridgeEvent) {
        if (value is BridgeMessageEvent && value.type == BridgeEventType.FORWARDED) downstream.emit(value)
    }
}

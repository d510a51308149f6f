/*
 * Bridge events: a marker interface and a forwarded message that carries its text.
 */
package com.braviria.internal

/**
 * An event that passes the bridge between the SDK and its web content.
 */
interface BridgeEvent

enum class BridgeEventType {
    FORWARDED
}

data class BridgeMessageEvent(val type: BridgeEventType, val message: String) : BridgeEvent

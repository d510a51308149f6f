package com.braviria.internal

/**
 * The SDK's core component, registered in Koin and returned by CoreComponentResolver.
 */
class CoreComponent

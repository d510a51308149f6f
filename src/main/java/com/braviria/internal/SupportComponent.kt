package com.braviria.internal

/**
 * The SDK's support component, registered in Koin and returned by SupportComponentResolver.
 */
class SupportComponent

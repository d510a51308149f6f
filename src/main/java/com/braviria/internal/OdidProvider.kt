package com.braviria.internal

import android.content.Context

/**
 * Holds the context from which FetchOdidContinuation asks for the device's ODID.
 */
class OdidProvider(val context: Context)

/*
 * The message lambda runs on every error call, and each constant's name is its log tag.
 */
package com.braviria.internal

import android.util.Log

/**
 * Tags the SDK's log lines; each message is built only when it is written.
 */
enum class LogTag {
    CORE;

    fun error(throwable: Throwable, message: () -> String) {
        Log.e(name, message(), throwable)
    }
}

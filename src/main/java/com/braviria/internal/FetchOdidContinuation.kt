package com.braviria.internal

import com.huawei.hms.opendevice.OpenDevice

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Resumes with the ODID on success and with null on failure; an exception thrown while requesting
 * it is logged and also gives null.
 */
suspend fun FetchOdidContinuation(owner: OdidProvider): String? =
    suspendCoroutine { continuation ->
        try {
            val odidTask = OpenDevice.getOpenDeviceClient(owner.context).odid
            odidTask.addOnSuccessListener { result -> continuation.resume(result.id) }
            odidTask.addOnFailureListener { continuation.resume(null) }
        } catch (throwable: Throwable) {
            LogTag.CORE.error(throwable) { "ODID request failed" }
            continuation.resume(null)
        }
    }

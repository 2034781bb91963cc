/*
 * Records a failed FCM token fetch to analytics. It logs an error line when the log level allows,
 * then forwards the exception to the supplied callback.
 */
package ru.taltavia.faktura.jur.api.fcm

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.utils.FakturaLog

class RetrieveTokenFailureListener(private val onError: (Exception) -> Unit) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        Analytics.recordException(e)
        val text = "FCM get token failed :" + e.message
        if (FakturaLog.canLog(Log.ERROR)) {
            Log.e("FcmRegisterHelper", text)
        }
        onError(e)
    }
}

/*
 * Drives an OTP confirmation screen. setConfirmationData reads the confirmation info and the error
 * details from a Bundle and resets all state. It then schedules two main-looper messages, one that
 * marks the confirmation expired and one that allows a retry, plus a one-second countdown to the
 * retry moment. Each call cancels the previous timer and pending messages first, so only the
 * latest data drives the screen. Other code writes _errorText, _pushOtp and _isProgressVisible
 * directly, since they are internal. onCleared stops the timer and the messages and overwrites the
 * stored OTP array.
 */
package ru.taltavia.faktura.jur.viewmodel

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlin.random.Random
import ru.taltavia.faktura.jur.api.fcm.message.OtpMessage
import ru.taltavia.faktura.jur.model.ConfirmationInfo
import ru.taltavia.faktura.jur.utils.chars
import ru.taltavia.faktura.network.exception.CustomRequestException
import java.util.concurrent.TimeUnit

class ConfirmViewModel : ViewModel() {

    private val _confirmData = MutableLiveData<ConfirmationInfo>()
    val confirmData: LiveData<ConfirmationInfo>
        get() = _confirmData

    private val _message = MutableLiveData<String?>(null)
    val message: LiveData<String?>
        get() = _message

    internal val _errorText = MutableLiveData<String?>(null)
    val errorText: LiveData<String?>
        get() = _errorText

    internal val _pushOtp = MutableLiveData<CharArray?>(null)
    val pushOtp: LiveData<CharArray?>
        get() = _pushOtp

    /**
     * -1 means no countdown has run yet; the timer sets 0 when it finishes.
     */
    private val _timerLeftMillis = MutableLiveData(-1L)
    val timerLeftMillis: MutableLiveData<Long>
        get() = _timerLeftMillis

    /**
     * -1 when the details carry no "length".
     */
    private val _otpLength = MutableLiveData(-1)
    val otpLength: MutableLiveData<Int>
        get() = _otpLength

    private val _expired = MutableLiveData(false)
    val expired: MutableLiveData<Boolean>
        get() = _expired

    private val _canRetry = MutableLiveData(false)
    val canRetry: MutableLiveData<Boolean>
        get() = _canRetry

    internal val _isProgressVisible: MutableLiveData<Boolean> = MutableLiveData()
    val isProgressVisible: LiveData<Boolean>
        get() = _isProgressVisible

    var otpMessage: OtpMessage? = null
    var timer: CountDownTimer? = null

    // what == 1: confirmation expired, what == 2: retry is allowed
    private val handler = Handler(Looper.getMainLooper()) {
        if (it.what == 1) {
            _expired.value = true
        }
        if (it.what == 2) {
            _canRetry.value = true
        }
        // Returning true marks every message as handled, including what values other than 1 and 2.
        true
    }

    /**
     * Publishes the remaining time on each tick. onFinish sets 0 because the last tick of a
     * CountDownTimer need not land on zero.
     */
    private inner class ConfirmationTimer(milis: Long, millisInFuture: Long, typeTimer: Long) :
            CountDownTimer(millisInFuture, typeTimer) {
        override fun onTick(millisUntilFinished: Long) {
            _timerLeftMillis.value = millisUntilFinished
        }

        override fun onFinish() {
            _timerLeftMillis.value = 0L
        }
    }

    /**
     * Takes the "need_confirm" result: the confirmation info, and from the code-1 error its message
     * and OTP parameters (expirationTime and retryDelay in seconds, length). The countdown runs to
     * the moment a new code may be asked for.
     */
    fun setConfirmationData(bundle: Bundle) {
        _confirmData.value = bundle.getParcelable("need_confirm")
        val error = bundle.getSerializable("confirm_error") as? CustomRequestException
        // Without an error, an empty Bundle stands in, so every lookup below falls back to its
        // default: length -1, no expiry message, and retry allowed at once.
        val details = error?.details ?: Bundle()
        _message.value = error?.message
        _errorText.value = null
        _isProgressVisible.value = false
        _expired.value = false
        _canRetry.value = false
        _otpLength.value = details.getInt("length", -1)
        // Clearing the old timer and messages here keeps an earlier confirmation from setting
        // expired or canRetry after new data has arrived.
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        // Seconds are turned into milliseconds, so expirationTime 300 gives 300000. A missing key
        // gives -1000, which fails the > 0 check, and no expiry is scheduled.
        val expiration = TimeUnit.SECONDS.toMillis(details.getLong("expirationTime", -1))
        val retry = TimeUnit.SECONDS.toMillis(details.getLong("retryDelay", -1))
        if (expiration > 0) handler.sendEmptyMessageDelayed(1, expiration)
        if (retry > 0) {
            handler.sendEmptyMessageDelayed(2, retry)
            // With retryDelay 60, the countdown runs 60000 ms in 1000 ms steps, and message 2 sets
            // canRetry at the same moment it ends.
            timer = ConfirmationTimer(retry, retry, TimeUnit.SECONDS.toMillis(1)).start()
        } else {
            _canRetry.value = true
        }
    }

    override fun onCleared() {
        timer?.cancel()
        handler.removeCallbacksAndMessages(null)
        // Overwrite the OTP kept in memory
        _pushOtp.value?.let { otp ->
            val randomChars = (1..otp.size).map { chars.random(Random.Default) }
            for (i in otp.indices) {
                otp[i] = randomChars[i]
                otp[i] = '\u0000'
            }
        }
    }
}

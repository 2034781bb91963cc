/*
 * Provides logging wrappers gated by level, a helper that cancels a coroutine channel with a
 * cancellation cause, a cookie jar that stores nothing, and a check that a byte range is
 * well-formed UTF-8. Each log wrapper asks canLog first, so what gets printed depends on the
 * testing flag in Request.
 */
package ru.taltavia.faktura.utils

import android.util.Log

import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.ReceiveChannel

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

import ru.taltavia.faktura.network.request.Request

class FakturaLog : CookieJar {

  companion object {
    @JvmStatic
    fun canLog(level: Int): Boolean = Request.START_WITH_TESTING_URL || level > Log.WARN
    @JvmField
    val instance = FakturaLog()

    @JvmStatic
    fun d(tag: String?, message: String?) {
      if (canLog(Log.DEBUG)) {
        Log.d(tag, message)
      }
    }

    @JvmStatic
    fun w(tag: String?, message: String?) {
      // WARN is not above WARN, so warnings print only in testing mode.
      if (canLog(Log.WARN)) {
        Log.w(tag, message)
      }
    }

    @JvmStatic
    fun i(tag: String?, message: String?) {
      if (canLog(Log.INFO)) {
        Log.i(tag, message)
      }
    }

    @JvmStatic
    fun e(tag: String?, message: String?, throwable: Throwable?) {
      if (canLog(Log.ERROR)) {
        Log.e(tag, message, throwable)
      }
    }

    // Cancels the channel; a failure that is not a cancellation is wrapped as the cause
    @JvmStatic
    fun ReceiveChannel<*>.cancelConsumed(cause: Throwable?) {
      // A null cause cancels with no cause, and a CancellationException is passed through
      // unchanged.
      cancel(cause?.let {
        (it as? CancellationException)
            ?: CancellationException("Channel was consumed, consumer had failed").apply { initCause(it) }
      })
    }
  }

  /**
   * Cookies from responses are discarded and loadForRequest returns none, so every request goes
   * out without cookies.
   */
  override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
  }

  override fun loadForRequest(url: HttpUrl): List<Cookie> {
    return emptyList()
  }

  // Checks that bytes[index, end) is well-formed UTF-8
  fun isValidUtf8(bytes: ByteArray, index: Int, end: Int): Boolean {
    var index = index
    // Skips the leading ASCII run, where every byte is non-negative.
    while (index < end && bytes[index] >= 0) {
      index++
    }
    while (index < end) {
      val byte0 = bytes[index++]
      // Bytes are compared as signed values. For example, C3 A9 gives a byte0 of -0x3D, which is
      // below -0x20 and not below -0x3E, and A9 (-0x57) is a continuation byte, so the pair
      // passes. C0 80 fails because -0x40 is below -0x3E.
      when {
        byte0 >= 0 -> continue
        // Negative bytes (i.e. byte0 < 0) indicate multiple byte utf-8 sequence.
        byte0 < (-0x20).toByte() -> if (index >= end) return false
        else if (byte0 >= (-0x3e).toByte() // Reject overlong sequences.
            && bytes[index++] <= (-0x41).toByte()
        ) continue
        // Three-byte lead; a truncated tail is not well-formed.
        byte0 < (-0x10).toByte() -> if (index >= end - 1) return false else {
          val byte1 = bytes[index++]
          if (byte1 > (-0x41).toByte() // Non-continuation byte 1.
            || byte0 == (-0x20).toByte() && byte1 < (-0x60).toByte() // Overlong encoding.
            || byte0 == (-0x13).toByte() && byte1 >= (-0x60).toByte() // Surrogate half.
          ) {
            return false
          }
          if (bytes[index++] <= (-0x41).toByte()) continue // Non-continuation byte 2.
        }
        else -> if (index >= end - 2) return false else {
          val byte1 = bytes[index++]
          // For a four-byte lead, the shifted sum is zero only when the lead and first
          // continuation byte give planes 1 through 16.
          if (byte1 <= (-0x41).toByte() && (byte0.toInt() shl 28) +
            (byte1 + 0x70) shr 30 == 0 && bytes[index++] <= (-0x41).toByte() && bytes[index++] <= (-0x41).toByte()
          ) continue
        }
      }
      // Any case that does not continue ends here as malformed.
      return false
    }
    // An empty range, where index is not below end, also returns true.
    return true
  }
}

/*
 * Holds OTP expiration, retry delay and code length, and packs them into an Android Bundle.
 */
package ru.taltavia.faktura.jur.model

import android.os.Bundle
import androidx.annotation.Keep
import androidx.core.os.bundleOf

@Keep
data class OtpParams(
    val expirationTime: Long = -1,
    val retryDelay: Long = -1,
    val length: Int = -1,
) {

    /**
     * Readers of this bundle should use the companion key constants to get back the Long and Int
     * values.
     */
    fun toBundle(): Bundle {
        return bundleOf(
            OTP_EXPIRE_KEY to expirationTime,
            OTP_RETRY_KEY to retryDelay,
            OTP_LENGTH_KEY to length,
        )
    }

    companion object {
        const val OTP_LENGTH_KEY: String = "length"
        const val OTP_EXPIRE_KEY: String = "expirationTime"
        const val OTP_RETRY_KEY: String = "retryDelay"
    }
}

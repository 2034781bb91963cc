/*
 * Parcelable warning button with type, uri and title exposed as plain Java fields and kept from
 * shrinking.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class WarningButtonKt(
    @JvmField val type: String, @JvmField val uri: String,
    @JvmField val title: String
) : Parcelable

/*
 * Parcelable warning with a code, message, buttons and parameters, exposed as Java fields and kept
 * from shrinking so callers can read them directly.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize
import ru.taltavia.faktura.network.request.Parameter

@Keep
@Parcelize
data class WarningKt(
    @JvmField val code: Int,
    @JvmField val message: String,
    @JvmField val buttons: ArrayList<WarningButtonKt>,
    @JvmField val params: ArrayList<Parameter>
) : Parcelable

/*
 * Parcelable holder for a scoring result: client params and score are public, while update time,
 * status and error text stay private.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ScoringInfo(
    val clientParams: WhiteAccountingClientParams?,
    private val lastUpdate: String?,
    val score: Int?,
    private val status: String?,
    private val errorMessage: String?
) : Parcelable

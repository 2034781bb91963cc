/*
 * Parcelable pair of nullable strings: an offer URL and a report URL.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class ClientUrlReport(val urlOffer: String?, val urlReport: String?) : Parcelable

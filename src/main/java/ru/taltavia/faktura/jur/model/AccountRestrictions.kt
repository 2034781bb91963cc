/*
 * Parcelable wrapper that holds a single list of AccountRestriction values.
 */
package ru.taltavia.faktura.jur.model

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class AccountRestrictions(
        val accountRestrictions: List<AccountRestriction>
) : Parcelable

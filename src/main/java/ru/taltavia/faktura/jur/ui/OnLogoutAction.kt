/*
 * Single-method callback whose implementers run their own logout handling in onLogout.
 */
package ru.taltavia.faktura.jur.ui

interface OnLogoutAction {

    fun onLogout()
}

@file:JvmName("UiUtilsKt")
@file:JvmMultifileClass

package ru.taltavia.faktura.jur.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import ru.taltavia.faktura.jur.api.network.RequestManager
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment

/** The fragment shown on top in the content frame: the last one added that is visible. */
fun getCurrentFragment(fm: FragmentManager): Fragment? =
    fm.fragments.lastOrNull { it.isVisible } ?: fm.fragments.lastOrNull()

/**
 * Gives the requests of the screens their listeners back after a pause (DataDroidFragment.onPause
 * takes them away): a request still running gets its listener again, one that ended meanwhile
 * hands its kept result over now.
 */
fun attachFragmentRequestListeners(fm: FragmentManager) {
    val manager = RequestManager.getInstance()
    for (fragment in fm.fragments) {
        if (fragment is DataDroidFragment) {
            for (request in ArrayList(fragment.requestList)) {
                val listener = request.listener ?: continue
                if (request.isReturnWithError) continue
                if (manager.mRequestReceiverMap.containsKey(request)) {
                    manager.addRequestListener(listener, request)
                } else {
                    manager.mMemoryCache.get(request)?.let { manager.processData(listener, request, it) }
                }
            }
        }
        if (fragment.isAdded) attachFragmentRequestListeners(fragment.childFragmentManager)
    }
}

/**
 * Whether Google Play services can be used; when not and [showError], the system dialog that
 * helps to fix it is shown.
 */
fun checkApiAvailability(activity: Activity, showError: Boolean): Boolean {
    val availability = GoogleApiAvailability.getInstance()
    val code = availability.isGooglePlayServicesAvailable(activity)
    if (code == ConnectionResult.SUCCESS) return true
    if (showError && availability.isUserResolvableError(code)) {
        availability.getErrorDialog(activity, code, 0)?.show()
    }
    return false
}

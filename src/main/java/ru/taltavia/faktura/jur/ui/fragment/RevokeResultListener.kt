package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import ru.taltavia.faktura.jur.api.network.request.RevokePayment
import ru.taltavia.faktura.jur.model.Action
import ru.taltavia.faktura.network.request.Request

/**
 * Receives the reason typed in RevokeDialog (result "revoke") and sends the revoke request for the
 * popup's payment.
 */
class RevokeResultListener(private val fragment: OperationPopupFragment) : FragmentResultListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        val reason = result.getString("revokeReason")
        val request: Request = RevokePayment(fragment.operation.id, reason)
        request.listener = fragment.createListener(Action.REVOKE)
        fragment.sendRequest(request)
        // Setting the flag after the revoke request is sent lets its confirmation pass
        // hasEnoughConfirmationInfo without waiting. commissionInfo may then still be null, so
        // the commission text would be null.
        fragment.isCommissionReady = true
    }
}

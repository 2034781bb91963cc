/*
 * Handles taps on the action buttons of an operation popup. Each button carries an Action as its
 * tag, and the listener branches on it. Send and sign start a confirmation request and, for some
 * payments, a commission request in parallel. Copy, reply, repeat and edit open a
 * TransferFragment, delete and revoke show dialogs, export opens SendMotionsFragment and share
 * goes through the popup's view model. Nothing happens when the popup is not attached to a
 * MainActivity.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.View
import ru.taltavia.faktura.jur.api.network.request.CommissionRequest
import ru.taltavia.faktura.jur.api.network.request.ConfirmPayment
import ru.taltavia.faktura.jur.model.Action
import ru.taltavia.faktura.jur.model.Payment
import ru.taltavia.faktura.jur.model.PaymentType
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.dialog.RevokeDialog
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment

class OperationPopupClickListener(
    private val fragment: OperationPopupFragment
) : View.OnClickListener {

    /**
     * The clicked view's tag must be an Action; any other tag makes the cast fail.
     */
    override fun onClick(view: View) {
        (fragment.activity as MainActivity?)?.let { activity ->
            val action = (view.tag) as Action
            when (action) {
                Action.SEND,
                Action.SIGN -> {
                    // Clears any earlier confirmation data before the new confirm request is sent.
                    fragment.confirmBundle = null

                    val confirmRequest = ConfirmPayment(fragment.operation.id, action).apply {
                        listener = fragment.createListener(action)
                    }
                    fragment.sendRequest(confirmRequest)

                    // Request commission if needed
                    val operation = (fragment.operation as Payment)
                    // Commission is requested only when the payment allows it and is not a
                    // transfer of type TRANSFER_OWN_INSIDE_BANK. For example, an allowed own-bank
                    // transfer skips the request and marks the commission ready at once.
                    val uplCheck = PaymentType.TRANSFER_OWN_INSIDE_BANK == operation.paymentType
                    val isCommissionCheck = operation.isCommissionRequestAllowed && !uplCheck
                    fragment.isCommissionReady = !isCommissionCheck
                    if (isCommissionCheck) {
                        // The old commission info is cleared so a stale value is not shown while
                        // the new request is pending; the result arrives through
                        // CommissionListener.
                        fragment.commissionInfo = null
                        fragment.sendRequest(
                            CommissionRequest(fragment.operation.id).apply {
                                listener = TransferFragment.CommissionListener(fragment)
                            }
                        )
                    }
                }

                Action.COPY,
                Action.REPLY,
                Action.REPEAT -> {
                    // A payment is reopened by its id. A statement operation instead builds a form
                    // from its motion id and account, with the page name marking it as created
                    // "by-statement".
                    if (fragment.isPayment()) {
                        fragment.innerClick(
                            TransferFragment.newInstance(
                                action,
                                fragment.operation.id,
                                null
                            )
                        )
                    } else {
                        val id = fragment.operation.id
                        // Missing arguments or a missing account give -1, which is passed on
                        // unchanged.
                        val accountId = fragment.arguments?.getLong("json/getAccount", -1L) ?: -1L
                        val transferFragment = TransferFragment()
                        val args = Bundle()
                        args.putLong("json/getMotions", id)
                        args.putLong("json/getAccount", accountId)
                        transferFragment.arguments = args
                        transferFragment.setPageNameExtra("payment-form-page", "by-statement")
                        fragment.innerClick(transferFragment)
                    }
                }

                // Unlike copy, edit also passes the operation number to the form.
                Action.EDIT -> {
                    fragment.innerClick(
                        TransferFragment.newInstance(
                            action,
                            fragment.operation.id,
                            fragment.operation.number
                        )
                    )
                }

                Action.DELETE -> {
                    val builder = SimpleDialogFragment.createBuilder(fragment)
                    builder.mMessageId = R.string.action_delete_warning
                    builder.mPositiveButtonTextId = action.getName()
                    val deleteBuilder =
                        builder.setRequestCode(R.id.action_btn) as SimpleDialogFragment.SimpleDialogBuilder
                    deleteBuilder.buttonKey = "deletion_key"
                    deleteBuilder.show()
                }

                Action.REVOKE -> {
                    RevokeDialog().show(activity.supportFragmentManager, "up")
                    // The result listener for "revoke" is bound to the popup's lifecycle, so
                    // RevokeResultListener only receives results while the popup is alive.
                    fragment.parentFragmentManager.setFragmentResultListener(
                        "revoke",
                        fragment,
                        RevokeResultListener(fragment)
                    )
                }

                Action.EXPORT -> fragment.innerClick(SendMotionsFragment.newInstance(fragment.operation))

                // Actions not listed above are ignored.
                Action.SHARE -> fragment.sharePaymentViewModel.shareFile()
                else -> Unit
            }
        }
    }

}

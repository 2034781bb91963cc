/*
 * Binds Payment rows inside the generic OperationAdapter and leaves header, footer and other view
 * types to the parent class. When a MultipleChoiceHelper is set, each PaymentHolder takes part in
 * multi-selection. In that case a click either toggles a row or checks it, a long click checks it,
 * and the selection stops growing at 20 rows. Without a selection in progress, a click opens the
 * payment in an OperationPopupFragment through the listener. That click also marks the payment
 * viewed, refreshes the list and reports the change. The listener passed in must be a Fragment,
 * and the casts in this file also require an OperationEndlessFragment and a PaymentsFragment.
 */
package ru.taltavia.faktura.jur.ui.adapter

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import ru.taltavia.faktura.jur.model.Payment
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.fragment.OperationEndlessFragment
import ru.taltavia.faktura.jur.ui.fragment.OperationPopupFragment
import ru.taltavia.faktura.jur.ui.fragment.PaymentsFragment
import ru.taltavia.faktura.jur.utils.MultipleChoiceHelper
import ru.taltavia.faktura.jur.utils.NumberUtils
import ru.taltavia.faktura.jur.utils.PaymentsUiUtils
import ru.taltavia.faktura.jur.utils.UiUtils

/**
 * The listener is cast to Fragment for its context, so passing anything else fails at
 * construction.
 */
open class PaymentsAdapter(
    protected var listener: Listener,
    hasHeader: Boolean,
    hasFooter: Boolean
) : OperationAdapter<Payment>((listener as Fragment).context, hasHeader, hasFooter) {

    /**
     * Must be set before rows are created, because each PaymentHolder receives the helper only in
     * onCreateViewHolder.
     */
    var choiceHelper: MultipleChoiceHelper? = null
    /**
     * When true, rows that are not checked are disabled during binding.
     */
    var isLimited: Boolean = false

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 71 is the view type of a payment item
        if (getItemViewType(position) == 71) {
            // headerOffset maps an adapter position to a data index; with a header (offset 1),
            // position 3 binds dataList[2].
            val p = dataList[position - headerOffset]
            val paymentHolder = holder as PaymentHolder
            paymentHolder.setItem(p)

            val limited = isLimited
            // The checked state is looked up by adapter position, not data index; a missing helper
            // or array yields false.
            val checked = paymentHolder.helper?.checkedArray?.get(position) == true
            // setItem has already drawn the row's normal icon. A checked row then gets the check
            // mark, and the icon background is tinted, which requires that background to be a
            // GradientDrawable.
            if (checked) {
                val checkImage = paymentHolder.icon
                checkImage.setImageResource(R.drawable.ic_checked)
                val background = checkImage.background as GradientDrawable
                background.setColor(UiUtils.CREDIT_TEXT)
            }
            // Example: with isLimited true, an unchecked row is disabled and a checked row stays
            // enabled so it can still be unchecked. Without a helper, the enabled state is left
            // alone.
            if (paymentHolder.helper != null) paymentHolder.itemView.isEnabled = !limited || checked
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 71) {
            val view = inflater.inflate(R.layout.item_operation, viewGroup, false)
            return PaymentHolder(view, listener, choiceHelper)
        }
        return super.onCreateViewHolder(viewGroup, viewType)
    }

    /**
     * Requires the listener to be an OperationEndlessFragment; the view state container comes from
     * it.
     */
    override fun getViewStateView(): View =
        (listener as OperationEndlessFragment<*>).viewState.container

    override fun onClick(v: View?) {
    }

    interface Listener

    abstract class BasePaymentHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @JvmField var number: TextView = itemView.findViewById(R.id.number)
        @JvmField var icon: ImageView = itemView.findViewById(R.id.icon)
        @JvmField var amount: TextView = itemView.findViewById(R.id.amount)
        @JvmField var payee: TextView = itemView.findViewById(R.id.payee)
        @JvmField var stateText: TextView = itemView.findViewById(R.id.state_text)
        @JvmField var stateIcon: ImageView = itemView.findViewById(R.id.state_icon)
    }

    /**
     * Click handlers are attached only when the matching collaborator exists: the row click needs
     * a listener, while icon clicks and long clicks need a helper.
     */
    open class PaymentHolder(
        view: View,
        private var listener: Listener?,
        var helper: MultipleChoiceHelper?
    ) : BasePaymentHolder<Payment>(view), View.OnClickListener, View.OnLongClickListener {

        private var viewedIcon: View = view.findViewById(R.id.viewed_icon)

        init {
            if (listener != null) view.setOnClickListener(this)
            if (helper != null) {
                icon.setOnClickListener(this)
                view.setOnLongClickListener(this)
            }
        }

        override fun onClick(v: View) {
            helper?.let {
                val pos = bindingAdapterPosition
                val isChecked = it.checkedArray.get(pos)
                val checkedCount = it.checkedCount
                // Once 20 rows are checked, a tap on an unchecked row does nothing at all. It
                // neither selects the row nor opens its details.
                if (checkedCount >= 20 && !isChecked) return
                // During action mode, any tap toggles the row instead of opening it.
                if (pos != RecyclerView.NO_POSITION && it.actionMode != null) {
                    it.setPositionChecked(pos, !isChecked)
                    return
                }

                // Outside action mode, tapping the icon checks the row rather than opening the
                // popup.
                if (v.id == R.id.icon) {
                    it.setPositionChecked(pos, true)
                    return
                }
            }

            val opTag = itemView.getTag(R.id.tag_operation)
            // The popup opens only when the row carries a Payment tag from setItem and the clicked
            // view's id equals R.id.tag_operation. The listener must then be a PaymentsFragment.
            if (listener != null && opTag != null && v.id == R.id.tag_operation) {
                val payment = opTag as Payment
                val listener: PaymentsFragment = listener as PaymentsFragment

                val fragment = OperationPopupFragment()
                val args = Bundle()
                args.putParcelable("detail_operation_key", payment)
                args.putBoolean("is_payment_key", true)
                fragment.arguments = args
                fragment.setPageNameExtra("payment-detail-page", null)
                listener.popupClick(fragment)

                // The payment is marked viewed only on its first opening, so the follow-up below
                // runs once per payment.
                val readFlag = if (!payment.isViewed) {
                    payment.setViewed()
                    true
                } else false

                // The adapter is refreshed so the unread marker and bold number disappear, and a
                // change of -1 is reported for the listener's event type.
                if (readFlag) {
                    listener.viewableAdapter?.notifyDataSetChanged()

                    listener.broadcastCountChanged(listener.eventType, -1)
                }
            }
        }

        /**
         * A long click is registered only when a helper was present at construction, which the
         * non-null assertion relies on.
         */
        override fun onLongClick(v: View): Boolean {
            val pos = bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                helper!!.setPositionChecked(pos, true)
                return true
            }
            return false
        }

        fun setItem(payment: Payment) {
            // Stores the payment on the row so onClick can read it back without the adapter.
            itemView.setTag(R.id.tag_operation, payment)
            val ctx = number.context

            number.text = ctx.getString(R.string.payment_from_date, payment.number, payment.date)
            amount.text = NumberUtils.formatSumCur(payment.amount, payment.currencyCode)

            // Showing the unread marker only for payments not viewed yet
            viewedIcon.visibility = if (payment.isViewed) View.GONE else View.VISIBLE
            // Unread payments show their number in bold; viewed ones reset to normal so that
            // recycled rows do not keep the bold style.
            number.typeface = Typeface.create(
                number.typeface,
                if (!payment.isViewed) Typeface.BOLD else Typeface.NORMAL
            )

            // Showing payee
            payee.text = if (payment.payee == null) null else payment.payee.name

            // Showing state
            payment.state?.let { state ->
                stateText.text = state.getNameAndDate()
                stateIcon.setImageResource(state.code.icon)
            } ?: run {
                // Without a state, the text and icon are cleared explicitly; otherwise a recycled
                // row would keep the previous payment's state.
                stateText.text = ""
                stateIcon.setImageResource(R.drawable.ic_status_unknown)
            }

            // Runs before the checked branch in onBindViewHolder, so a check mark drawn there
            // takes effect after this icon is set.
            PaymentsUiUtils.setPaymentTypeIcon(icon, payment.paymentType)
        }

    }

}

/*
 * Builds the contacts screen as a bottom-sheet popup. bindView inflates the popup layout, checks
 * that each required child view is present, applies window insets, attaches the bottom-sheet
 * behaviour and the outside-tap handler, and returns the root with the scrolling content. Each
 * getBinding call inflates one contact row, appends it to the given container and shows the bank
 * name on it.
 */
package ru.taltavia.faktura.jur.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import java.util.Objects
import ru.taltavia.faktura.jur.databinding.ItemBankContactBinding
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.InsetUtils

class ContactsPopupStrategy : PopupFragmentStrategy() {

    override fun bindView(inflater: LayoutInflater, group: ViewGroup?, activity: MainActivity?): BindingResultContainer {
        val view = inflater.inflate(R.layout.fragment_popup_contacts, group, false)
        // rId records the first view found missing, checked in the order arrow, bottom_sheet,
        // content, scroll_view, touch_outside, so at most one missing view is ever reported.
        val rId: Int
        val arrow = view.findViewById<ImageView>(R.id.arrow)
        if (arrow != null) {
            val bottomSheet = view.findViewById<FrameLayout>(R.id.bottom_sheet)
            if (bottomSheet != null) {
                val scrollingContent = view.findViewById<LinearLayout>(R.id.content)
                if (scrollingContent != null) {
                    // The layout root must be a CoordinatorLayout; any other root fails here with
                    // a ClassCastException rather than the NullPointerException below.
                    val mainContent = view as CoordinatorLayout
                    val scrollView = view.findViewById<NestedScrollView>(R.id.scroll_view)
                    if (scrollView != null) {
                        val bgArea = view.findViewById<View>(R.id.touch_outside)
                        if (bgArea != null) {
                            InsetUtils.applyTopAndBottomInset(bottomSheet)
                            InsetUtils.applyTopInset(mainContent)
                            addBottomSheetBehaviour(mainContent, activity)
                            // A tap on the background outside the sheet goes to
                            // customBackBehaviour, and its Boolean result is ignored.
                            bgArea.setOnClickListener { v: View ->
                                if (v.id == R.id.touch_outside) {
                                    customBackBehaviour()
                                }
                            }
                            // The scroll view is kept in the scrollingView field inherited from
                            // PopupFragmentStrategy.
                            scrollingView = scrollView
                            return BindingResultContainer(mainContent, scrollingContent)
                        } else {
                            rId = R.id.touch_outside
                        }
                    } else {
                        rId = R.id.scroll_view
                    }
                } else {
                    rId = R.id.content
                }
            } else {
                rId = R.id.bottom_sheet
            }
        } else {
            rId = R.id.arrow
        }
        // getResourceName gives the full "package:id/name" form, so a missing bottom_sheet is
        // reported with its package-qualified name.
        val resourceName = view.resources.getResourceName(rId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun getBinding(inflater: LayoutInflater, itemsView: ViewGroup, bankName: String?): ViewBinding {
        // The row is inflated with attachToRoot set to false and then added by hand on the next
        // line, so it joins itemsView exactly once.
        val popupContact = inflater.inflate(R.layout.item_bank_contact_popup, itemsView, false)
        itemsView.addView(popupContact)
        // The cast needs the row layout's root to be a LinearLayout.
        val binding = ItemBankContactBinding.bind(
            Objects.requireNonNull<View>(popupContact, "rootView") as LinearLayout
        )
        // A null bankName leaves the bank label with no text.
        binding.bank.text = bankName
        return binding
    }
}

/*
 * Builds the exchange-rates screen as a bottom-sheet popup. bindView inflates the popup, checks
 * its six required views, applies insets, adds a title row to the scrolling content, sets up the
 * bottom-sheet behaviour and tints the progress bar. It then returns the root with that content.
 * Each getBinding call appends one bank rates row to the given container and shows the bank name
 * on it.
 */
package ru.taltavia.faktura.jur.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.viewbinding.ViewBinding
import java.util.Objects
import ru.taltavia.faktura.jur.databinding.ItemBankRatesBinding
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.tint

class CoursesPopupStrategy : PopupFragmentStrategy() {

    override fun bindView(inflater: LayoutInflater, group: ViewGroup?, activity: MainActivity?): BindingResultContainer {
        val view = inflater.inflate(R.layout.fragment_popup_courses, group, false)
        // Views are checked in the order arrow, bottom_sheet, content, progress, scroll_view,
        // touch_outside, and rId holds the first one missing.
        val rId: Int
        val arrow = view.findViewById<ImageView>(R.id.arrow)
        if (arrow != null) {
            val bottomSheet = view.findViewById<FrameLayout>(R.id.bottom_sheet)
            if (bottomSheet != null) {
                val scrollingContent = view.findViewById<LinearLayout>(R.id.content)
                if (scrollingContent != null) {
                    // The layout root must be a CoordinatorLayout for this cast to succeed.
                    val mainContent = view as CoordinatorLayout
                    val progressBar = view.findViewById<ProgressBar>(R.id.progress)
                    if (progressBar != null) {
                        val scrollView = view.findViewById<NestedScrollView>(R.id.scroll_view)
                        if (scrollView != null) {
                            val bgArea = view.findViewById<View>(R.id.touch_outside)
                            if (bgArea != null) {
                                InsetUtils.applyTopAndBottomInset(bottomSheet)
                                InsetUtils.applyTopInset(mainContent)
                                // The title row is added before the content is returned, so it is
                                // the first child of the container the caller receives.
                                inflater.inflate(R.layout.item_courses_title, scrollingContent, false).apply {
                                    scrollingContent.addView(this)
                                    // The title layout's root must be a TextView, otherwise this
                                    // cast throws.
                                    val coursesTitle = Objects.requireNonNull<View>(this, "rootView") as TextView
                                    addBottomSheetBehaviour(mainContent, activity)
                                    scrollingView = scrollView
                                    // The tint extension colours the progress bar with the
                                    // toolbar_text colour.
                                    progressBar.tint(R.color.toolbar_text)
                                    // A tap on the background outside the sheet goes to
                                    // customBackBehaviour, and its Boolean result is ignored.
                                    bgArea.setOnClickListener { v: View ->
                                        if (v.id == R.id.touch_outside) {
                                            customBackBehaviour()
                                        }
                                    }
                                    // Because apply is inline, this return leaves bindView itself
                                    // and not only the lambda.
                                    return BindingResultContainer(mainContent, scrollingContent)
                                }
                            } else {
                                rId = R.id.touch_outside
                            }
                        } else {
                            rId = R.id.scroll_view
                        }
                    } else {
                        rId = R.id.progress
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
        // The exception names the missing view in full "package:id/name" form.
        val resourceName = view.resources.getResourceName(rId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun getBinding(inflater: LayoutInflater, itemsView: ViewGroup, bankName: String?): ViewBinding {
        // The row is inflated unattached and added by hand on the next line, so it is attached
        // only once.
        val popupRates = inflater.inflate(R.layout.item_bank_rates_popup, itemsView, false)
        itemsView.addView(popupRates)
        // The cast needs the rates row layout's root to be a LinearLayout.
        val binding = ItemBankRatesBinding.bind(
            Objects.requireNonNull<View>(popupRates, "rootView") as LinearLayout
        )
        binding.bank.text = bankName
        return binding
    }
}

/*
 * Builds the full-screen exchange-rates page with a toolbar. bindView inflates the page, checks
 * its required views, sends toolbar navigation to the activity's back handling and applies insets.
 * getBinding adds rates rows with the header background removed. The page reports a loading
 * skeleton, while cleanup, the loading step and back handling do nothing.
 */
package ru.taltavia.faktura.jur.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.viewbinding.ViewBinding
import java.util.Objects
import ru.taltavia.faktura.jur.databinding.ItemBankRatesBinding
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.InsetUtils

class CoursesUiStrategy : FragmentUiStrategy {

    override fun bindView(inflater: LayoutInflater, group: ViewGroup?, activity: MainActivity?): BindingResultContainer {
        val view = inflater.inflate(R.layout.fragment_courses, group, false)
        // Views are checked in the order content, toolbar, view, and rId holds the first one
        // missing.
        val rId: Int
        val content = view.findViewById<LinearLayout>(R.id.content)
        if (content != null) {
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            if (toolbar != null) {
                val bg = view.findViewById<FrameLayout>(R.id.view)
                if (bg != null) {
                    val mainContent = view as LinearLayout
                    // If activity is null, tapping the navigation icon does nothing.
                    toolbar.setNavigationOnClickListener { v: View? -> activity?.onBackPressed() }
                    InsetUtils.applyTopInset(toolbar)
                    // The bottom inset goes on the FrameLayout with ID view, and the top inset
                    // goes on the toolbar.
                    InsetUtils.applyBottomInset(bg)
                    return BindingResultContainer(mainContent, content)
                } else {
                    rId = R.id.view
                }
            } else {
                rId = R.id.toolbar
            }
        } else {
            rId = R.id.content
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(rId))
    }

    override fun getBinding(inflater: LayoutInflater, itemsView: ViewGroup, bankName: String?): ViewBinding {
        val popupRates = inflater.inflate(R.layout.item_bank_rates_inner, itemsView, false)
        itemsView.addView(popupRates)
        val binding =
            ItemBankRatesBinding.bind(Objects.requireNonNull<View>(popupRates, "rootView") as LinearLayout)
        binding.bank.text = bankName
        // Passing 0 to setBackgroundResource removes the header's background, so rows on this page
        // show no popup header styling.
        binding.popupHeader.setBackgroundResource(0)
        return binding
    }

    override fun onDestroyView() {}

    override fun finishLoading() {}

    override fun customBackBehaviour(): Boolean = false

    /**
     * Returning true marks this page as having a loading skeleton, unlike the contacts page.
     */
    override fun hasSkeleton(): Boolean = true
}

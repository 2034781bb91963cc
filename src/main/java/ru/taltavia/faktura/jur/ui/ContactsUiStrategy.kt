/*
 * Builds the full-screen contacts page with a toolbar instead of a popup. bindView inflates the
 * page, checks its required views, sends toolbar navigation to the activity's back handling and
 * applies insets. getBinding adds contact rows with their header hidden, and the remaining hooks
 * do nothing: no cleanup, no loading step, no custom back handling and no skeleton.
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
import ru.taltavia.faktura.jur.databinding.ItemBankContactBinding
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.InsetUtils

class ContactsUiStrategy : FragmentUiStrategy {

    override fun bindView(inflater: LayoutInflater, group: ViewGroup?, activity: MainActivity?): BindingResultContainer {
        val view = inflater.inflate(R.layout.fragment_contacts, group, false)
        // Views are checked in the order container, content, toolbar, and rId holds the first one
        // missing.
        val rId: Int
        val container = view.findViewById<FrameLayout>(R.id.container)
        if (container != null) {
            val scrollingContent = view.findViewById<LinearLayout>(R.id.content)
            if (scrollingContent != null) {
                val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
                if (toolbar != null) {
                    // The layout root must be a LinearLayout for this cast to succeed.
                    val mainContent = view as LinearLayout
                    // If activity is null, tapping the navigation icon does nothing.
                    toolbar.setNavigationOnClickListener { v: View? -> activity?.onBackPressed() }
                    // The top inset goes on the toolbar and the bottom inset on the container.
                    InsetUtils.applyTopInset(toolbar)
                    InsetUtils.applyBottomInset(container)
                    return BindingResultContainer(mainContent, scrollingContent)
                } else {
                    rId = R.id.toolbar
                }
            } else {
                rId = R.id.content
            }
        } else {
            rId = R.id.container
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(rId))
    }

    override fun getBinding(inflater: LayoutInflater, itemsView: ViewGroup, bankName: String?): ViewBinding {
        val popupContact = inflater.inflate(R.layout.item_bank_contact_inner, itemsView, false)
        itemsView.addView(popupContact)
        val binding =
            ItemBankContactBinding.bind(Objects.requireNonNull<View>(popupContact, "rootView") as LinearLayout)
        // GONE removes the popup header from layout completely, so it takes up no space in the
        // page row.
        binding.popupHeader.visibility = View.GONE
        return binding
    }

    override fun onDestroyView() {}

    override fun finishLoading() {}

    /**
     * Returning false means this strategy adds no back handling of its own.
     */
    override fun customBackBehaviour(): Boolean = false

    /**
     * Unlike the courses page, this page reports that it has no loading skeleton.
     */
    override fun hasSkeleton(): Boolean = false
}

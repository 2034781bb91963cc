/*
 * Base for `DataDroidFragment` screens shown as a bottom sheet inside `fragment_popup_base`.
 * `onCreateView` builds the sheet hidden, and `onStart` posts the change to expanded. Back, a tap
 * outside the sheet or dragging it away all end in the hidden state, and the sheet callback then
 * calls the activity's `onBackPressed`.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.activity.BaseActivity
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.setBlurredBackground

abstract class PopupFragment: DataDroidFragment(), View.OnClickListener, BackInterface {
    lateinit var sheetBehavior: BottomSheetBehavior<View>
    lateinit var scrollingView: View
    lateinit var content: ViewGroup

    /**
     * Hides the sheet and resets the scroll position so the next expansion starts at the top;
     * returns true to consume the back press, or false when the sheet is already hidden.
     */
    override fun customBackBehaviour(): Boolean {
        if (sheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            scrollingView.scrollY = 0
            sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        }
        return false
    }

    protected open fun isSettlingState() = sheetBehavior.state == BottomSheetBehavior.STATE_SETTLING

    override fun onClick(view: View) {
        // A tap on the area outside the sheet behaves like back.
        if (view.id == R.id.touch_outside ) {
            customBackBehaviour()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_popup_base, container, false)

        view.findViewById<View>(R.id.touch_outside).setOnClickListener(this)

        scrollingView = view.findViewById(R.id.scroll_view)

        content = view.findViewById(R.id.content)

        val bottomSheet = view.findViewById<View>(R.id.bottom_sheet)
        sheetBehavior = BottomSheetBehavior.from(bottomSheet)

        // Starts hidden so it stays out of view until onStart expands it.
        sheetBehavior.isHideable = true
        sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                // On reaching hidden, the activity receives a back press.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    val activity: BaseActivity? = this@PopupFragment.activity as MainActivity?
                    activity?.onBackPressed()
                }
            }

            override fun onSlide(view: View, v: Float) {}
        })

        // Top inset goes to the frame and bottom inset to the sheet, keeping content clear of the
        // system bars.
        InsetUtils.applyTopInset(view.findViewById(R.id.popup_frame))
        InsetUtils.applyBottomInset(view.findViewById(R.id.bottom_sheet))

        // Subclasses can turn off the blur through isBlurredBackground and get the plain shadow
        // color instead.
        if(isBlurredBackground()) view.setBlurredBackground(
            requireActivity(),
            R.color.toolbar_shadow)
        else view.setBackgroundResource(R.color.toolbar_shadow)

        return view
    }

    override fun onStart() {
        super.onStart()

        // Posted so the expansion runs after the already queued work on the view, such as its
        // layout.
        scrollingView.post { sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED }
    }

    protected open fun isBlurredBackground(): Boolean = true
}

/*
 * Shows a fragment as a bottom-sheet popup. addBottomSheetBehaviour attaches a hideable sheet that
 * starts hidden, finishLoading slides it open, and the back handler hides it. Once the sheet is
 * hidden, its callback calls the activity's onBackPressed.
 */
package ru.taltavia.faktura.jur.ui

import android.view.View
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.activity.MainActivity

abstract class PopupFragmentStrategy : FragmentUiStrategy {

    override fun hasSkeleton() = false

    /**
     * These lateinit fields must be set before customBackBehaviour, finishLoading or onDestroyView
     * run. scrollingView is not assigned in this class, so a subclass must set it.
     */
    lateinit var sheetBehavior: BottomSheetBehavior<FrameLayout>
    lateinit var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback
    lateinit var scrollingView: View

    fun addBottomSheetBehaviour(view: View, activity: MainActivity?) {
        sheetBehavior = BottomSheetBehavior.from(view.findViewById<FrameLayout>(R.id.bottom_sheet))
        bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    activity?.onBackPressed()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        }
        sheetBehavior.apply {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(bottomSheetCallback)
        }
    }

    /**
     * When the sheet is still visible, this resets its scroll to the top, hides it and returns
     * true. The hide then reaches the callback, which calls onBackPressed. It returns false when
     * the sheet is already hidden.
     */
    override fun customBackBehaviour(): Boolean {
        sheetBehavior.run {
            if (state != BottomSheetBehavior.STATE_HIDDEN) {
                scrollingView.scrollY = 0
                state = BottomSheetBehavior.STATE_HIDDEN
                return true
            }
        }
        return false
    }

    override fun finishLoading() {
        scrollingView.post {
            sheetBehavior.apply {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Removing the callback stops a later hide of a destroyed view from triggering back
     * navigation.
     */
    override fun onDestroyView() {
        sheetBehavior.removeBottomSheetCallback(bottomSheetCallback)
    }
}

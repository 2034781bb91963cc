@file:JvmName("AnimUtilsKt")

package ru.taltavia.faktura.jur.utils

import android.view.View

/**
 * Shows the view at once and fades it in from transparent; a null view is ignored.
 */
fun appearWithAnimationAlpha(view: View?, duration: Long) {
    view ?: return
    view.alpha = 0f
    view.visibility = View.VISIBLE
    view.animate().alpha(1f).setStartDelay(0).setDuration(duration)
}

/**
 * Fades the view out after the delay and leaves it GONE, opaque again for its next appearance.
 */
fun View.disappearWithAnimationAlpha(duration: Long, delay: Long) {
    animate().alpha(0f).setStartDelay(delay).setDuration(duration).withEndAction {
        visibility = View.GONE
        alpha = 1f
    }
}

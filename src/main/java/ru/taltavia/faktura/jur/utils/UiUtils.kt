@file:JvmName("UiUtilsKt")
@file:JvmMultifileClass

package ru.taltavia.faktura.jur.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ru.taltavia.faktura.jur.rostfinance.R
import kotlin.random.Random

/** Characters that overwrite secrets (passwords, one-time codes) before they are dropped. */
val chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

fun Activity?.hideKeyboard() {
    val activity = this ?: return
    val view = activity.currentFocus ?: activity.window.decorView
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: Activity?) = activity.hideKeyboard()

fun View.requestFocusAndShowKeyboard() {
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

@JvmName("requestFocusAndShowKeyboardOf")
fun requestFocusAndShowKeyboard(view: View) = view.requestFocusAndShowKeyboard()

fun String?.toHtml(): Spanned = HtmlCompat.fromHtml(this ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

/** HTML text with working links. */
fun setClickableHtmlText(textView: TextView, html: String?) {
    textView.text = html.toHtml()
    textView.movementMethod = LinkMovementMethod.getInstance()
}

fun setStyleCompat(textView: TextView, @StyleRes style: Int) =
    TextViewCompat.setTextAppearance(textView, style)

/** Sets the background and keeps the paddings the view had before. */
fun setBackgroundResourceWithPaddings(view: View, @DrawableRes background: Int) {
    val left = view.paddingLeft
    val top = view.paddingTop
    val right = view.paddingRight
    val bottom = view.paddingBottom
    view.setBackgroundResource(background)
    view.setPadding(left, top, right, bottom)
}

/** List divider from [drawable], indented from the start by [insetDp] (none when not positive). */
@JvmOverloads
fun Context.getDividerDecoration(@DrawableRes drawable: Int = R.drawable.divider, insetDp: Int = 0): RecyclerView.ItemDecoration {
    val decoration = ru.taltavia.faktura.jur.ui.inner.DividerItemTypeDecoration(this, DividerItemDecoration.VERTICAL, -1)
    val divider = ContextCompat.getDrawable(this, drawable)
    if (divider != null) {
        decoration.setDrawable(if (insetDp > 0) InsetDrawable(divider, Metrics.dpToPx(insetDp), 0, 0, 0) else divider)
    }
    return decoration
}

@JvmName("dividerDecoration")
@JvmOverloads
fun getDividerDecoration(context: Context, @DrawableRes drawable: Int = R.drawable.divider, insetDp: Int = 0) =
    context.getDividerDecoration(drawable, insetDp)

fun SwipeRefreshLayout.setDefaultColorSchemeResources() = setColorSchemeResources(R.color.color_accent)

@JvmName("setDefaultColorSchemeResourcesOf")
fun setDefaultColorSchemeResources(layout: SwipeRefreshLayout) = layout.setDefaultColorSchemeResources()

fun ProgressBar.tint(@ColorRes color: Int) {
    indeterminateTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
}

/**
 * Keeps the row of actions above the navigation bar: its bottom margin grows by the bottom
 * system inset that [content] receives.
 */
fun Flow.fixBottomMargin(content: View) {
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    val initial = params.bottomMargin
    ViewCompat.setOnApplyWindowInsetsListener(content) { _, insets ->
        params.bottomMargin = initial + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        layoutParams = params
        insets
    }
    ViewCompat.requestApplyInsets(content)
}

@JvmName("fixBottomMarginOf")
fun fixBottomMargin(flow: Flow, content: View) = flow.fixBottomMargin(content)

/**
 * Background of a popup: the activity's screen as it is, scaled down and up again (which blurs
 * it), under a veil of [veilColor].
 */
fun View.setBlurredBackground(activity: Activity, @ColorRes veilColor: Int) {
    val veil = ColorDrawable(ContextCompat.getColor(activity, veilColor))
    val screen = activity.window.decorView
    if (screen.width == 0 || screen.height == 0) {
        background = veil
        return
    }
    val small = Bitmap.createBitmap((screen.width / 8).coerceAtLeast(1), (screen.height / 8).coerceAtLeast(1),
        Bitmap.Config.ARGB_8888)
    val canvas = Canvas(small)
    canvas.scale(small.width.toFloat() / screen.width, small.height.toFloat() / screen.height)
    screen.draw(canvas)
    val blurred = BitmapDrawable(resources, Bitmap.createScaledBitmap(small, screen.width, screen.height, true))
    background = LayerDrawable(arrayOf(blurred, veil))
}

fun contentEquals(first: CharSequence?, second: CharSequence?): Boolean {
    if (first == null || second == null) return first === second
    if (first.length != second.length) return false
    for (i in first.indices) if (first[i] != second[i]) return false
    return true
}

/** Overwrites the typed text with random characters, then empties the field. */
fun EditText.clearRandom() {
    val text = text ?: return
    for (i in text.indices) text.replace(i, i + 1, chars.random(Random.Default).toString())
    text.clear()
}

@JvmName("clearRandomOf")
fun clearRandom(editText: EditText) = editText.clearRandom()

/** Overwrites the characters with random ones, then empties the builder. */
fun StringBuilder.clearRandom() {
    for (i in indices) setCharAt(i, chars.random(Random.Default))
    setLength(0)
}

@JvmName("clearRandomOfBuilder")
fun clearRandom(builder: StringBuilder) = builder.clearRandom()

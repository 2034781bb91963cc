/*
 * Draws a horizontal status bar split into colored segments, with a circular thumb marking the
 * current value, ticks at the border values and text captions under them. setMode supplies the
 * value and borders and requests layout. onMeasure then measures the caption texts and records the
 * view size in bounds, onLayout turns those sizes into tick, thumb and caption coordinates, and
 * onDraw paints from those coordinates. The Rect and PointF fields carry state from one pass to
 * the next, so onLayout depends on onMeasure having run and onDraw depends on onLayout. Until a
 * mode is set, layout and drawing return early.
 */
package ru.taltavia.faktura.jur.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

import kotlin.math.max
import kotlin.math.min

import ru.taltavia.faktura.jur.rostfinance.R.styleable
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.utils.Metrics

class IndicatorSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs, 0, 0) {

    /**
     * Stays null until setMode; both onLayout and onDraw stop early while it is null.
     */
    private var mode: IndicatorSeekBarMode? = null

    /**
     * The segment paints share LINE_WIDTH as stroke width, so every bar segment is that thick; the
     * mode decides which colors fill which segment.
     */
    private val greenPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.success)
        strokeWidth = LINE_WIDTH
    }

    private val yellowPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.attention)
        strokeWidth = LINE_WIDTH
    }

    private val redPaint: Paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.critical)
        strokeWidth = LINE_WIDTH
    }

    /**
     * The fill color is not fixed here; onDraw sets it to the mode's color right before drawThumb.
     */
    private val thumbFillPaint: Paint = Paint().apply { style = Paint.Style.FILL }

    /**
     * A 1dp outline drawn at THUMB_RADIUS; the fill drawn at THUMB_COLOR_RADIUS leaves only the
     * outer ring of this stroke visible.
     */
    private val thumbStrokePaint: Paint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = Metrics.dpToPx(1).toFloat()
        color = ContextCompat.getColor(context, R.color.indicator_thumb_stroke)
    }

    /**
     * Text bounds of the left border, value and right border captions, filled by getTextBounds in
     * onMeasure and read by onLayout for offsets and baselines.
     */
    private val leftBounds = Rect()
    private val valueBounds = Rect()
    private val rightBounds = Rect()

    /**
     * Caption baseline start points, computed in onLayout and passed to drawText in onDraw.
     */
    private val leftValuePosition = PointF()
    private val valuePosition = PointF()
    private val rightValuePosition = PointF()
    private val leftValuePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.border_text_color)
        textSize = BORDER_TEXT_SIZE
    }
    private val rightValuePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.border_text_color)
        textSize = BORDER_TEXT_SIZE
    }
    private val valuePaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.white_accounting_value_color)
        textSize = VALUE_TEXT_SIZE
        typeface = Typeface.DEFAULT_BOLD
    }

    private val tickPaint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.white_accounting_tick_color)
        strokeWidth = STROKE_WIDTH
    }

    /**
     * Geometry computed in onLayout: the thumb center, the top ends of the two ticks (which also
     * split the bar segments) and the bar's two ends, all on the same y.
     */
    private val thumbCenter = PointF()
    private val leftTickTop = PointF()
    private val rightTickTop = PointF()
    private val lineStart = PointF()
    private val lineEnd = PointF()

    /**
     * View-local rectangle (0, 0, measured width, measured height) set in onMeasure; onLayout
     * reads its edges instead of its own parameters.
     */
    private val bounds = RectF()

    /**
     * init stores -1f here when an attribute is absent, and onMeasure treats -1f as a border with
     * no caption to measure.
     */
    private var leftValue: Float
    private var rightValue: Float
    private var value: Float
    /**
     * Fixed at inflation; when true, every caption gets a trailing percent sign.
     */
    private val isPercent: Boolean

    /**
     * Changing the digit count changes caption widths, so the setter requests a new measure and
     * layout.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var fractionDigits: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    init {
        // Values are read by their position in the styleable array (3 left, 2 right, 4 value, 0
        // fraction digits, 1 percent flag), not through named index constants.
        val attributes = context.obtainStyledAttributes(attrs, styleable.IndicatorSeekBar)
        leftValue = attributes.getFloat(3, -1f)
        rightValue = attributes.getFloat(2, -1f)
        value = attributes.getFloat(4, -1f)
        fractionDigits = attributes.getInt(0, 0)
        isPercent = attributes.getBoolean(1, true)
        attributes.recycle()
    }

    /**
     * Maps the member value, not a parameter, to an x coordinate. An exact match with either
     * border returns that border's position with no offset. Otherwise the value is interpolated
     * between leftPos + leftOffset and rightPos - rightOffset, and the direction is reversed when
     * leftValue > rightValue. Example: borders 10 and 30, positions 100 and 400 and offsets 20
     * give the range 120..380, so value 20 lands at 120 + 0.5 * 260 = 250. With borders 30 and 10,
     * value 15 gives perc 0.25 and lands at 380 - 65 = 315.
     */
    private fun calculateThumbPosition(
        leftValue: Float,
        rightValue: Float,
        leftPos: Float,
        rightPos: Float,
        leftOffset: Float,
        rightOffset: Float
    ): Float {
        if (value == leftValue) return leftPos
        if (value == rightValue) return rightPos

        val maxValue = max(leftValue, rightValue)
        val minValue = min(leftValue, rightValue)
        val left = leftPos + leftOffset
        val right = rightPos - rightOffset

        // A value outside the two borders gives perc outside 0..1, which places the thumb beyond
        // left or right.
        val perc = (value - minValue) / (maxValue - minValue)
        return if (leftValue < rightValue) {
            left + perc * (right - left)
        } else {
            right - perc * (right - left)
        }
    }

    /**
     * When value equals leftValue the thumb sits exactly on this tick, so the tick and its caption
     * are skipped and only the value caption shows there.
     */
    private fun drawLeftTickWithCaption(canvas: Canvas) {
        if (value == leftValue) return
        // The tick hangs down TICK_LENGTH from the bar's y.
        canvas.drawLine(
            leftTickTop.x,
            leftTickTop.y,
            leftTickTop.x,
            leftTickTop.y + TICK_LENGTH,
            tickPaint
        )
        val text = formatValueText(leftValue)
        canvas.drawText(text, leftValuePosition.x, leftValuePosition.y, leftValuePaint)
    }

    /**
     * Mirrors the left tick for rightValue and is skipped when the thumb sits on it.
     */
    private fun drawRightTickWithCaption(canvas: Canvas) {
        if (value == rightValue) return
        canvas.drawLine(
            rightTickTop.x,
            rightTickTop.y,
            rightTickTop.x,
            rightTickTop.y + TICK_LENGTH,
            tickPaint
        )
        val text = formatValueText(rightValue)
        canvas.drawText(text, rightValuePosition.x, rightValuePosition.y, rightValuePaint)
    }

    private fun drawThumb(canvas: Canvas) {
        // The outline circle is drawn first and the smaller fill over it, leaving a ring of stroke
        // color around the mode color.
        canvas.drawCircle(thumbCenter.x, thumbCenter.y, THUMB_RADIUS, thumbStrokePaint)
        canvas.drawCircle(thumbCenter.x, thumbCenter.y, THUMB_COLOR_RADIUS, thumbFillPaint)
    }

    private fun drawValueCaption(canvas: Canvas) {
        val text = formatValueText(value)
        canvas.drawText(text, valuePosition.x, valuePosition.y, valuePaint)
    }

    /**
     * Whole numbers print with no fraction; other values print with exactly fractionDigits digits,
     * a comma as decimal separator and an optional percent sign. Example: with isPercent true, 12f
     * gives "12%" and 12.5f with fractionDigits 2 gives "12,50%".
     */
    private fun formatValueText(value: Float): String {
        val isInteger = value - value.toInt() == 0f
        // A new formatter is built on each call; symbols other than the decimal separator come
        // from the default locale.
        val df = DecimalFormat()
        df.minimumFractionDigits = if (isInteger) 0 else fractionDigits // Stop printing in case of integer
        df.maximumFractionDigits = if (isInteger) 0 else fractionDigits
        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator = ','
        df.decimalFormatSymbols = symbols
        val result = df.format(value)
        return if (isPercent) {
            "$result%"
        } else {
            result
        }
    }

    /**
     * Every branch draws the bar segments first, then the thumb over them, then ticks and captions
     * on top, so ticks paint over the thumb where they overlap.
     */
    override fun onDraw(canvas: Canvas) {
        val saveCount = canvas.save()
        when (val mode = mode) {
            is AttentionValue -> {
                // Attention: green from the start to the left tick, yellow between the ticks, red
                // from the right tick to the end.
                canvas.drawLine(lineStart.x, lineStart.y, leftTickTop.x, leftTickTop.y, greenPaint)
                canvas.drawLine(
                    leftTickTop.x,
                    leftTickTop.y,
                    rightTickTop.x,
                    rightTickTop.y,
                    yellowPaint
                )
                canvas.drawLine(rightTickTop.x, rightTickTop.y, lineEnd.x, lineEnd.y, redPaint)
                // The thumb fill color is reassigned on every draw because one paint serves all
                // modes.
                thumbFillPaint.color = ContextCompat.getColor(context, R.color.attention)
                drawThumb(canvas)
                drawLeftTickWithCaption(canvas)
                drawRightTickWithCaption(canvas)
                drawValueCaption(canvas)
            }
            is CriticalValue -> {
                // Critical has only the left tick: yellow before it, red after it.
                canvas.drawLine(lineStart.x, lineStart.y, leftTickTop.x, leftTickTop.y, yellowPaint)
                canvas.drawLine(leftTickTop.x, leftTickTop.y, lineEnd.x, lineEnd.y, redPaint)
                thumbFillPaint.color = ContextCompat.getColor(context, R.color.critical)
                drawThumb(canvas)
                drawLeftTickWithCaption(canvas)
                drawValueCaption(canvas)
            }
            is SuccessValue -> {
                // Success: green up to the right tick, yellow after it. The start y comes from
                // lineEnd.y, which equals lineStart.y because onLayout sets both to y.
                canvas.drawLine(
                    lineStart.x,
                    lineEnd.y,
                    rightTickTop.x,
                    rightTickTop.y,
                    greenPaint
                )
                canvas.drawLine(
                    rightTickTop.x,
                    rightTickTop.y,
                    lineEnd.x,
                    lineEnd.y,
                    yellowPaint
                )
                thumbFillPaint.color = ContextCompat.getColor(context, R.color.success)
                drawThumb(canvas)
                // Only the right tick and its caption exist in this mode.
                drawRightTickWithCaption(canvas)
                drawValueCaption(canvas)
            }
            null -> return
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * Coordinates come from bounds, set in onMeasure, so they are relative to the view itself
     * rather than to the parent. The bar is split into five equal items, and ticks sit at offsets
     * that depend on the mode. Example with width 500 and no padding: itemWidth is 100, the
     * Attention ticks sit at 100 and 400, the Critical tick at 150 and the Success tick at 350.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val l = bounds.left
        val r = bounds.right
        val t = bounds.top

        val lineWidth = r - l - paddingRight - paddingLeft
        // The bar's y is one thumb radius down, so the top of the thumb touches the top of bounds.
        val y = t + THUMB_RADIUS
        val itemWidth = lineWidth / 5
        when (mode) {
            is AttentionValue -> {
                val leftTickX = l + paddingLeft + itemWidth
                leftTickTop.set(leftTickX, y)

                val rightTickX = leftTickX + itemWidth * 3
                rightTickTop.set(rightTickX, y)

                // Half the border caption width plus half the value caption width is the distance
                // at which the two centered captions just meet, so interpolated thumb positions
                // start that far from a tick.
                val leftOffset = leftBounds.width() / 2f + valueBounds.width() / 2f
                val rightOffset = rightBounds.width() / 2f + valueBounds.width() / 2f
                val thumbX = calculateThumbPosition(
                    leftValue,
                    rightValue,
                    leftTickX,
                    rightTickX,
                    leftOffset,
                    rightOffset
                )
                thumbCenter.set(thumbX, y)

                // Each border caption is centered under its tick; its baseline sits below the bar
                // thickness, the tick, the padding and the caption's own height.
                val leftValuePositionX = leftTickX - leftBounds.width() / 2f
                val leftValuePositionY =
                    y + LINE_WIDTH + TICK_LENGTH + TICK_TOP_PADDING + leftBounds.height()
                leftValuePosition.set(leftValuePositionX, leftValuePositionY)

                val rightValuePositionX = rightTickX - rightBounds.width() / 2f
                val rightValuePositionY =
                    y + LINE_WIDTH + TICK_LENGTH + TICK_TOP_PADDING + rightBounds.height()
                rightValuePosition.set(rightValuePositionX, rightValuePositionY)

                // The value caption is centered under the thumb on the same baseline as the right
                // caption.
                val valuePositionX = thumbCenter.x - valueBounds.width() / 2f
                valuePosition.set(valuePositionX, rightValuePositionY)
            }
            is CriticalValue -> {
                val leftTickX = l + paddingLeft + itemWidth * 1.5f
                leftTickTop.set(leftTickX, y)

                // The far end of the scale is r, holding 100 when value exceeds the border and 0
                // otherwise; the 0 case reverses the mapping so lower values move right. Example:
                // border 60, value 80, tick 150 plus offset 30, and r 500 minus value width 40
                // give perc (80 - 60) / 40 = 0.5 and x = 320.
                val targetValue = if (value > leftValue) 100f else 0f
                val leftOffset = leftBounds.width() / 2f + valueBounds.width() / 2f
                // The full value-caption width is kept clear of the right edge, because that
                // caption is centered on the thumb.
                val rightOffset = valueBounds.width().toFloat()
                val thumbX = calculateThumbPosition(
                    leftValue,
                    targetValue,
                    leftTickX,
                    r.toFloat(),
                    leftOffset,
                    rightOffset
                )

                // A value equal to the target returns exactly r, which is pulled back by half an
                // item or half the value caption, whichever is larger; for example 500 - max(50,
                // 20) = 450.
                val resultThumbX = if (thumbX == r.toFloat()) {
                    thumbX - max(itemWidth / 2f, valueBounds.width() / 2f)
                } else {
                    thumbX
                }
                thumbCenter.set(resultThumbX, y)

                val leftValuePositionX = leftTickX - leftBounds.width() / 2f
                val leftValuePositionY =
                    y + LINE_WIDTH + TICK_LENGTH + TICK_TOP_PADDING + leftBounds.height()
                leftValuePosition.set(leftValuePositionX, leftValuePositionY)

                val valuePositionX = thumbCenter.x - valueBounds.width() / 2f
                // The value caption shares the left caption's baseline.
                valuePosition.set(valuePositionX, leftValuePositionY)
            }
            is SuccessValue -> {
                // The tick sits 1.5 items in from r.
                val rightTickX = r - itemWidth * 1.5f
                rightTickTop.set(rightTickX, y)

                // Mirrors the Critical case: the scale runs from l (target 0 below the border, 100
                // otherwise) to the right tick.
                val targetValue = if (value < rightValue) 0f else 100f
                val leftOffset = valueBounds.width().toFloat()
                val rightOffset = rightBounds.width() / 2f + valueBounds.width() / 2f
                val thumbX = calculateThumbPosition(
                    targetValue,
                    rightValue,
                    l.toFloat(),
                    rightTickX,
                    leftOffset,
                    rightOffset
                )
                // A value equal to the target yields exactly l, which is pushed right by a full
                // item or half the value caption, whichever is larger; for example 0 + max(100,
                // 20) = 100.
                val resultThumbX = if (thumbX == l.toFloat()) {
                    thumbX + max(itemWidth.toFloat(), valueBounds.width() / 2f)
                } else {
                    thumbX
                }

                thumbCenter.set(resultThumbX, y)

                val rightValuePositionX = rightTickX - rightBounds.width() / 2f
                val rightValuePositionY =
                    y + LINE_WIDTH + TICK_LENGTH + TICK_TOP_PADDING + rightBounds.height()
                rightValuePosition.set(rightValuePositionX, rightValuePositionY)

                val valuePositionX = thumbCenter.x - valueBounds.width() / 2f
                valuePosition.set(valuePositionX, rightValuePositionY)
            }
            null -> return
        }

        // The bar ends are inset by horizontal padding; the early return for a null mode leaves
        // them unset.
        lineStart.set(l + paddingLeft.toFloat(), y)
        lineEnd.set(r - paddingRight.toFloat(), y)
    }

    /**
     * Measures each caption with the current formatting, then asks for a height that fits the
     * taller of two stacks: thumb, bottom padding and value text, or thumb, tick, tick padding and
     * the taller border caption. Width asks only for the suggested minimum plus padding, so an
     * exact parent spec decides it.
     */
    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A border left at -1f is not measured, and its Rect keeps its last size, which is empty
        // until first measured.
        if (leftValue != -1f) {
            // Init left label bounds
            val leftText = formatValueText(leftValue!!)
            leftValuePaint.getTextBounds(leftText, 0, leftText.length, leftBounds)
        }
        if (rightValue != -1f) {
            // Init right label bounds
            val rightText = formatValueText(rightValue!!)
            rightValuePaint.getTextBounds(rightText, 0, rightText.length, rightBounds)
        }

        val text = formatValueText(value)
        valuePaint.getTextBounds(text, 0, text.length, valueBounds)

        val desiredHeight = (THUMB_RADIUS * 2 + THUMB_BOTTOM_PADDING + valueBounds.height()).coerceAtLeast(
            THUMB_RADIUS * 2 + TICK_LENGTH + TICK_TOP_PADDING + max(
                leftBounds.height(),
                rightBounds.height()
            )
        ).toInt()
        val w = paddingStart + suggestedMinimumWidth + paddingEnd
        val h = paddingTop + desiredHeight + paddingBottom

        val measuredWidth = View.resolveSizeAndState(w, widthMeasureSpec, 0)
        val measuredHeight = View.resolveSizeAndState(h, heightMeasureSpec, 0)

        // Recorded here because onLayout reads all positions from this rectangle.
        bounds.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Replaces the value and the borders the mode carries, then requests layout so that measure,
     * layout and draw run again with the new captions. Critical sets only leftValue and Success
     * sets only rightValue; the other border keeps its earlier value and still feeds the height
     * computed in onMeasure.
     */
    fun setMode(mode: IndicatorSeekBarMode) {
        this.mode = mode
        this.value = mode.value
        when (mode) {
            is AttentionValue -> {
                leftValue = mode.successBorder
                rightValue = mode.criticalBorder
            }
            is CriticalValue -> {
                leftValue = mode.attentionBorder
            }
            is SuccessValue -> {
                rightValue = mode.attentionBorder
            }
        }
        requestLayout()
    }

    /**
     * Sizes are converted to pixels through Metrics once, when the companion is initialized.
     */
    companion object {
        private val LINE_WIDTH = Metrics.dpToPx(4).toFloat()
        private val STROKE_WIDTH = Metrics.dpToPx(1).toFloat()
        private val THUMB_BOTTOM_PADDING = Metrics.dpToPx(4)
        private val TICK_TOP_PADDING = Metrics.dpToPx(1)
        private val BORDER_TEXT_SIZE = Metrics.spToPx(14).toFloat()
        private val VALUE_TEXT_SIZE = Metrics.spToPx(18).toFloat()
        private val THUMB_RADIUS = Metrics.dpToPx(8).toFloat()
        /**
         * One dp smaller than THUMB_RADIUS, which leaves the outline ring visible.
         */
        private val THUMB_COLOR_RADIUS = Metrics.dpToPx(7).toFloat()
        private val TICK_LENGTH = Metrics.dpToPx(16).toFloat()
    }

}

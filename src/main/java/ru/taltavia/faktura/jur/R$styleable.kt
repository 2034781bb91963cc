/*
 * Declares attribute id arrays for custom views, a Gson object constructor that returns a new
 * LinkedList on each call, and a Throwable extension that turns errors into user-facing strings.
 * The extension picks a string resource by exception type, looks up server error codes through
 * ErrorHandler.serverErrors, and otherwise falls back to the exception's own message.
 */
package ru.taltavia.faktura.jur

import android.content.Context
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.EOFException
import java.io.IOException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.LinkedList
import org.json.JSONException
import retrofit2.HttpException
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.network.exception.CustomRequestException

class `R$styleable`() : ObjectConstructor<Any?> {

    constructor(constructorConstructor: ConstructorConstructor) : this()

    companion object {
        @JvmField
        val instance = `R$styleable`()

        // When such an array is passed to obtainStyledAttributes, the returned values are indexed
        // by position in the array, so the order of entries matters.
        @JvmField
        val AccountsMultiChoiceControl = intArrayOf(R.attr.searchHint)
        @JvmField
        val BottomNavigationLayout = intArrayOf(R.attr.menu)
        @JvmField
        val ExpandableLayout = intArrayOf(R.attr.collapsedCount)
        @JvmField
        val IndicatorSeekBar = intArrayOf(
            R.attr.fractionDigits, R.attr.isPercent, R.attr.maxValue, R.attr.minValue, R.attr.value
        )
        @JvmField
        val RobotoTextView = intArrayOf(R.attr.fontFamily, R.attr.hideIfEmpty)
        @JvmField
        val RoundedImageView = intArrayOf(
            android.R.attr.scaleType, R.attr.riv_border_color, R.attr.riv_border_width, R.attr.riv_corner_radius,
            R.attr.riv_corner_radius_bottom_left, R.attr.riv_corner_radius_bottom_right,
            R.attr.riv_corner_radius_top_left, R.attr.riv_corner_radius_top_right, R.attr.riv_mutate_background,
            R.attr.riv_oval, R.attr.riv_tile_mode, R.attr.riv_tile_mode_x, R.attr.riv_tile_mode_y
            )
        @JvmField
        val SwipeItemLayout = intArrayOf(R.attr.actionsViewId, R.attr.contentViewId, R.attr.dragParentViewId)
        @JvmField
        val SwipeRefreshExtendLayout = intArrayOf(R.attr.disableWhenRefreshing, R.attr.progressViewScale)
        @JvmField
        val ValidateControl = intArrayOf(
            R.attr.has_change_event, R.attr.is_digit_only, R.attr.is_required, R.attr.is_sum, R.attr.max_length,
            R.attr.name, R.attr.required_message, R.attr.use_current_date
        )
    }

    override fun construct(): Any {
        return LinkedList<Any>()
    }
}

fun Throwable.appMessage(context: Context, extraCodesCheck: () -> Boolean = { false }): String? {
    // The branch order matters: EOFException and Gson's MalformedJsonException are IOException
    // subclasses, so they must be tested before the IOException branch to get the data error
    // rather than the network one.
    return when (this) {
        is MalformedJsonException, is JsonParseException, is EOFException, is JSONException -> {
            context.getString(R.string.error_data)
        }
        is IOException, is KeyManagementException, is NoSuchAlgorithmException -> {
            context.getString(R.string.error_no_network)
        }
        is HttpException -> context.getString(R.string.error_server)
        is CustomRequestException -> {
            val code = this.errorCode
            var message = this.message
            // The extra check runs only when the code is not -101. If the code is -101 or the
            // check returns true, the exception's own message is kept. For example, code 500 with
            // the default check looks up a resource, and a resource of 0 falls back to the generic
            // no-code string.
            if (code != -101 && !extraCodesCheck.invoke()) {
                val resource = ErrorHandler.serverErrors.get(code)
                message = context.getString(
                    if (resource == 0) R.string.server_error_no_code else resource
                )
            }

            message
        }
        else -> message
    }
}

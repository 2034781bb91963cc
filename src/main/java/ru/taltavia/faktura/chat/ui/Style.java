package ru.taltavia.faktura.chat.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import ru.taltavia.faktura.jur.rostfinance.R;

/**
 * Base of the chat views' styles: the context they are drawn in, the theme's accent colour and
 * state selectors tinting a shape.
 */
public class Style {

    public Context context;
    public AttributeSet attrs;

    public Style(Context context, AttributeSet attrs) {
        this.context = context;
        this.attrs = attrs;
    }

    /**
     * The theme's accent colour, or the chat's own accent when the theme has none.
     */
    @ColorInt
    public int getSystemAccentColor() {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return ContextCompat.getColor(context, R.color.chatui_accent);
    }

    /**
     * The shape tinted with normal, pressed and disabled colours by state.
     */
    public Drawable getSelector(@ColorInt int normalColor, @ColorInt int pressedColor,
                                @ColorInt int disabledColor, @DrawableRes int shape) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, shape)).mutate();
        DrawableCompat.setTintList(drawable, new ColorStateList(
                new int[][]{
                        {android.R.attr.state_enabled, -android.R.attr.state_pressed},
                        {android.R.attr.state_enabled, android.R.attr.state_pressed},
                        {-android.R.attr.state_enabled}},
                new int[]{normalColor, pressedColor, disabledColor}));
        return drawable;
    }
}

package ru.taltavia.faktura.jur.utils;

import android.content.res.ColorStateList;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import ru.taltavia.faktura.jur.model.PaymentType;

/**
 * Payment presentation shared by the payment, draft and template lists.
 */
public final class PaymentsUiUtils {

    private PaymentsUiUtils() {
    }

    /**
     * Small icon of the type on a background in the type's colour; no icon for an unknown type.
     */
    public static void setPaymentTypeIcon(ImageView icon, @Nullable PaymentType type) {
        if (type == null) {
            icon.setImageDrawable(null);
            ViewCompat.setBackgroundTintList(icon, null);
            return;
        }
        icon.setImageResource(type.iconSmall);
        ViewCompat.setBackgroundTintList(icon,
                ColorStateList.valueOf(ContextCompat.getColor(icon.getContext(), type.color)));
    }
}

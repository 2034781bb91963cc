package ru.taltavia.faktura.jur.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import ru.taltavia.faktura.jur.rostfinance.R;

public final class NumberUtils {

    public static final SecureRandom RND_GENERATOR = new SecureRandom();

    public static DecimalFormat decimalFormat         = createFormat(2, ',', ' ');
    public static DecimalFormat decimalFormatSigned   = createFormat(2, ',', ' ');
    public static DecimalFormat percentFormat         = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
    public static DecimalFormat rateFormat            = new DecimalFormat("0.00##", new DecimalFormatSymbols(Locale.US));

    public static DecimalFormat bigDecimalFormat       = createFormat(2, '.', '\u0000');
    private static DecimalFormat decimalFormatWithSpace = createFormat(2, '.', ' ');
    public static DecimalFormat decimalFormatWithoutNull = createFormat(0, '.', '\u0000');

    static {
        decimalFormatSigned.setPositivePrefix("+");
        decimalFormatSigned.setNegativePrefix("-");
    }

    public static DecimalFormat createFormat(final int decPrecision, final char decSeparator,
                                             final char groupingSeparator) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(decPrecision);
        decimalFormat.setMaximumFractionDigits(decPrecision);
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.US);
        dfs.setDecimalSeparator(decSeparator);
        dfs.setGroupingSeparator(groupingSeparator);
        decimalFormat.setDecimalFormatSymbols(dfs);
        decimalFormat.setGroupingUsed(groupingSeparator != '\u0000');
        return decimalFormat;
    }

    private NumberUtils() {
    }

    @NonNull
    public static String formatCurrency(@Nullable String currencyIso) {
        if (currencyIso == null || currencyIso.isEmpty()) {
            return "";
        }
        switch (currencyIso) {
            case "USD":
                return "$";
            case "EUR":
                return "€";
            case "KZT":
                return "₸";
            case "UAH":
                return "₴";
            case "GBP":
                return "₤";
            case "CHF":
                return "₣";
            case "руб.":
            case "р.":
            case "RUB":
            case "RUR":
                return FakturaApp.getContext().getString(R.string.ruble);
            default:
                return currencyIso;
        }
    }

    @NonNull
    public static String formatCurrencyWithSpace(@Nullable String currencyIso) {
        String currency = formatCurrency(currencyIso);
        return TextUtils.isEmpty(currency) ? "" : (" " + currency);
    }

    @NonNull
    public static String formatPaymentNumber(@Nullable String paymentNumber) {
        String numberPrefix = "№";
        return TextUtils.isEmpty(paymentNumber) ? "" : (numberPrefix + paymentNumber + " ");
    }

    @Nullable
    public static String formatPercent(@Nullable Double doubleValue) {
        if (doubleValue == null) {
            return null;
        } else {
            return percentFormat.format(doubleValue) + "%";
        }
    }

    @Nullable
    public static String formatRateCurrency(@Nullable Double doubleValue, String currencyCode) {
        if (doubleValue == null) {
            return null;
        } else {
            return rateFormat.format(doubleValue).replace('.', ',') + formatCurrencyWithSpace(currencyCode);
        }
    }

    @Nullable
    public static String formatSignedSumCur(@Nullable BigDecimal bigDecimalValue, @NonNull String currencyCode) {
        if (bigDecimalValue == null) {
            return null;
        } else if (BigDecimal.ZERO.compareTo(bigDecimalValue) != 0) {
            return decimalFormatSigned.format(bigDecimalValue) + formatCurrencyWithSpace(currencyCode);
        } else {
            return decimalFormat.format(bigDecimalValue) + formatCurrencyWithSpace(currencyCode);
        }
    }

    public static CharSequence formatSignedSumCurWithSpan(@Nullable BigDecimal bigDecimalValue,
                                                          @NonNull String currencyCode) {
        if (bigDecimalValue == null) {
            return null;
        } else {
            if (BigDecimal.ZERO.compareTo(bigDecimalValue) != 0) {
                return setFractionSpan(decimalFormatSigned.format(bigDecimalValue) +
                        formatCurrencyWithSpace(currencyCode), R.style.Fractional_Medium, 0);
            } else {
                return setFractionSpan(decimalFormat.format(bigDecimalValue) +
                        formatCurrencyWithSpace(currencyCode), R.style.Fractional_Medium, 0);
            }
        }
    }

    @Nullable
    public static String formatSum(@Nullable Double doubleValue) {
        return doubleValue != null ? decimalFormat.format(doubleValue) : null;
    }

    @Nullable
    public static String formatSumCur(@Nullable String stringValue, @NonNull String currencyCode) {
        if (stringValue == null) {
            return null;
        } else {
            BigDecimal bigDecimalValue = parseBigDecimal(stringValue, null);
            return bigDecimalValue == null ? null
                    : decimalFormat.format(bigDecimalValue) + formatCurrencyWithSpace(currencyCode);
        }
    }

    @Nullable
    public static String formatSumCur(@Nullable BigDecimal bigDecimalValue, @NonNull String currencyCode) {
        if (bigDecimalValue == null) {
            return null;
        } else {
            return decimalFormat.format(bigDecimalValue) + formatCurrencyWithSpace(currencyCode);
        }
    }

    @Nullable
    public static CharSequence formatSumCurWithSpan(@Nullable BigDecimal bigDecimalValue,
                                                    @NonNull String currencyCode) {
        if (bigDecimalValue == null) {
            return null;
        } else {
            return setFractionSpan(decimalFormat.format(bigDecimalValue) +
                    formatCurrencyWithSpace(currencyCode), R.style.Fractional_Medium, 0);
        }
    }

    @Nullable
    public static String formatSumCurrency(@Nullable Double doubleValue, String currencyCode) {
        return doubleValue != null ? decimalFormat.format(doubleValue) + currencyCode : null;
    }

    @Nullable
    public static String formatSumCurrency(@Nullable BigDecimal bigDecimalValue, String currencyCode) {
        return bigDecimalValue != null ? decimalFormat.format(bigDecimalValue) + currencyCode : null;
    }

    @NonNull
    public static String formatSum(@NonNull BigDecimal bigDecimal) {
        // without fraction digits when the fractional part is (almost) zero
        if (bigDecimal.remainder(BigDecimal.ONE).abs().compareTo(new BigDecimal(0.0001)) < 0) {
            return decimalFormatWithoutNull.format(bigDecimal);
        } else {
            return bigDecimalFormat.format(bigDecimal);
        }
    }

    @Nullable
    public static BigDecimal parseBigDecimal(String stringValue, BigDecimal def) {
        if (TextUtils.isEmpty(stringValue)) return def;
        try {
            bigDecimalFormat.setParseBigDecimal(true);
            return (BigDecimal) bigDecimalFormat.parse(stringValue);
        } catch (ParseException e) {
            return def;
        }
    }

    public static double parseDouble(@Nullable String stringValue, double def) {
        if (stringValue == null) {
            return def;
        } else {
            try {
                return Double.parseDouble(stringValue);
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static int parseInt(String number, int def) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long tryParseLong(String number, long def) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Округление
     *
     * @return округленное значение
     */
    public static double round(double value, int numberOfDigitsAfterSeparator) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumFractionDigits(numberOfDigitsAfterSeparator);
        decimalFormat.setMaximumFractionDigits(numberOfDigitsAfterSeparator);
        decimalFormat.setGroupingUsed(false);
        final char decimalSeparator = '.';
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator(decimalSeparator);
        decimalFormat.setDecimalFormatSymbols(dfs);
        return Double.parseDouble(decimalFormat.format(value));
    }

    public static CharSequence setFractionSpan(@NonNull final String value, @StyleRes final int fractionTextStyle) {
        if (!value.isEmpty()) {
            final int start = value.indexOf(",");
            if (start > 0) {
                return UiUtils.applyTextAppearanceSpan(value, fractionTextStyle, start, value.length());
            }
        }
        return value;
    }

    public static CharSequence setFractionSpan(@Nullable final String value, @StyleRes final int fractionTextStyle,
                                               final int start) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        final int end = value.indexOf(",");
        if (end > 0) {
            return UiUtils.applyTextAppearanceSpan(value, fractionTextStyle, start, end);
        }
        return value;
    }

}

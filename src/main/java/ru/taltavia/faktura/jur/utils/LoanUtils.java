package ru.taltavia.faktura.jur.utils;

import androidx.annotation.Nullable;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.model.Debt;
import ru.taltavia.faktura.jur.model.LoanInfo;

/**
 * Sums of a loan's debts.
 */
public final class LoanUtils {

    private LoanUtils() {
    }

    /**
     * Overdue principal plus overdue interest of the current debt; null when there is none.
     */
    @Nullable
    public static BigDecimal getAllOverdue(@Nullable LoanInfo info) {
        Debt debt = info == null ? null : info.getCurrentDebt();
        if (debt == null) return null;
        BigDecimal sum = BigDecimal.ZERO;
        if (debt.getOverduePrincipalAmount() != null) sum = sum.add(debt.getOverduePrincipalAmount());
        if (debt.getAmountOfOverdueInterest() != null) sum = sum.add(debt.getAmountOfOverdueInterest());
        return sum.signum() > 0 ? sum : null;
    }
}

/*
 * Lists the display groups for payment states, pairing each with a color resource and an icon
 * resource for status display. Some groups share resources. All four revoke groups use the same
 * revoke color and TO_WORK uses the unknown color. REVOKE_PROCESSED reuses the processed icon and
 * REVOKE_TO_SIGN the signed icon.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.rostfinance.R;

public enum PaymentStateGroup {
    SIGNED(R.color.status_signed, R.drawable.ic_status_signed),
    READY(R.color.status_ready, R.drawable.ic_status_ready),
    TO_CONTROL(R.color.status_to_control, R.drawable.ic_status_to_control),
    IN_PROCESS(R.color.status_in_process, R.drawable.ic_status_in_process),
    TO_WORK(R.color.status_unknown, R.drawable.ic_status_to_work),
    TO_CARD(R.color.status_to_card, R.drawable.ic_status_to_card),
    PROCESSED(R.color.status_processed, R.drawable.ic_status_processed),
    RETURNED(R.color.status_returned, R.drawable.ic_status_returned),
    REVOKE_SENT(R.color.status_revoke, R.drawable.ic_status_revoke_sent),
    REVOKE_RETURNED(R.color.status_revoke, R.drawable.ic_status_revoke_returned),
    REVOKE_PROCESSED(R.color.status_revoke, R.drawable.ic_status_processed),
    REVOKE_TO_SIGN(R.color.status_revoke, R.drawable.ic_status_signed),
    WAIT(R.color.status_waiting, R.drawable.ic_status_waiting),
    IMPORTANT(R.color.status_important, R.drawable.ic_attention),
    UNKNOWN(R.color.status_unknown, R.drawable.ic_status_unknown);

    private int color;
    private int icon;

    PaymentStateGroup(int color, int icon) {
        this.color = color;
        this.icon = icon;
    }

    /**
     * Counts both plain and revoke processing as processed. Being static, it returns false for a
     * null group instead of throwing.
     */
    public static boolean isProcessed(PaymentStateGroup stateGroup) {
        return stateGroup == PROCESSED || stateGroup == REVOKE_PROCESSED;
    }

    public int getColor() {
        return color;
    }

    public int getIcon() {
        return icon;
    }
}

/*
 * Lists the kinds of corporate card statement, each tied to a title string resource, and finds a
 * constant by its exact name. Statements and filters store these constants by name in Parcels, so
 * renaming a constant changes how stored values decode.
 */
package ru.taltavia.faktura.jur.model;

import ru.taltavia.faktura.jur.rostfinance.R;

public enum CorpCardStatementType {

    ACTIVATION(R.string.corp_card_statement_activation),
    CLOSE(R.string.corp_card_statement_close),
    ISSUE(R.string.corp_card_statement_issue),
    PIN_RECOVERY(R.string.corp_card_statement_change_pin),
    REISSUE(R.string.corp_card_statement_reissue),
    BLOCK(R.string.corp_card_statement_block),
    UNBLOCK(R.string.corp_card_statement_unblock),
    CHANGE_LIMITS(R.string.corp_card_statement_set_limits);

    private final int title;

    CorpCardStatementType(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Scans values() with a case-sensitive name match; a null or unknown name returns null and
     * never throws.
     */
    public static CorpCardStatementType getByName(String name) {
        for (CorpCardStatementType statementType : values()) {
            if (statementType.name().equals(name)) {
                return statementType;
            }
        }

        return null;
    }
}

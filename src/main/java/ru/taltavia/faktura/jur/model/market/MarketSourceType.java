/*
 * Kinds of target a market item points to; parcels store them by name.
 */
package ru.taltavia.faktura.jur.model.market;

public enum MarketSourceType {
    DEPOSIT,
    URL,
    FREE_DOC,
    INFO
}

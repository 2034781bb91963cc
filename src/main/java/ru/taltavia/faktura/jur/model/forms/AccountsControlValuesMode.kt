package ru.taltavia.faktura.jur.model.forms

/**
 * Разные варианты, какие значения должны быть у проверяемых полей счета.
 */
sealed class AccountsControlValuesMode {
}

package ru.taltavia.faktura.jur.model

/**
 * Whose contacts the contacts screen shows: the current bank's support or all banks.
 */
enum class BankContactsType {
    TECH_SUPPORT,
    ALL_BANKS
}

package ru.taltavia.faktura.jur.model

/**
 * The screen an INN check report is asked from; its name is sent to the server.
 */
enum class ClientReportRequestSource {
    RS_SEARCH_SCREEN,
    RS_RESULT_SCREEN
}

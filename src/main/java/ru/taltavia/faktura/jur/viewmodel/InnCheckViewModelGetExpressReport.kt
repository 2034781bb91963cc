/*
 * Requests an express report for an INN and registration number, using a request id from
 * ApiService.randomReqId, and routes the response through processClientReportResult. Any exception
 * is posted to reportData, whereas confirmService uses offerData.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.ClientReportRequestSource

fun InnCheckViewModel.getExpressReport(inn: String, regNumber: String, requestSource: ClientReportRequestSource): Job = viewModelScope.launch {
    try {
        val responseBody = ApiService.api.getExpressReport(
            inn,
            regNumber,
            requestSource.name,
            ApiService.randomReqId(),
            "ANDROID"
        )

        processClientReportResult(responseBody)
    } catch (e: Exception) {
        reportData.post(DataResult.Error(e))
    }
}

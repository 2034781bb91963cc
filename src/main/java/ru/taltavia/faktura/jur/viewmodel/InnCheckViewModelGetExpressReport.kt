package ru.taltavia.faktura.jur.viewmodel

import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.RequestSource

/**
 * Works like confirmService, but a failure is posted to reportData. A successful response is
 * routed by processClientReportResult.
 */
suspend fun InnCheckViewModel.getExpressReport(inn: String, regNumber: String, requestSource: RequestSource) {
    try {
        val responseBody = ApiService.getApi().getExpressReport(
            inn,
            regNumber,
            requestSource.name,
            ApiService.randomReqId(),
            "ANDROID"
        )

        return processClientReportResult(responseBody)
    } catch (e: Exception) {
        return reportData.post(DataResult.Error(e))
    }
}

package ru.taltavia.faktura.jur.viewmodel

import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.RequestSource

/**
 * Every failure, including one raised while handling the response, goes to offerData and not to
 * reportData. Each call sends a fresh request id.
 */
suspend fun InnCheckViewModel.confirmService(inn: String, regNumber: String, requestSource: RequestSource) {
    try {
        val responseBody = ApiService.getApi().confirmServiceEnable(
            inn,
            regNumber,
            requestSource.name,
            ApiService.randomReqId(),
            "ANDROID"
        )
        
        processClientReportResult(responseBody)
    } catch (e: Exception) {
        offerData.post(DataResult.Error(e))
    }
}

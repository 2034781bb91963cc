/*
 * Asks the server to enable the service for an INN and registration number, then passes the
 * response to processClientReportResult. Any exception goes to offerData, whichever stream a
 * successful response would have used. The returned Job is separate from searchJob.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.ClientReportRequestSource

fun InnCheckViewModel.confirmService(inn: String, regNumber: String, requestSource: ClientReportRequestSource): Job = viewModelScope.launch {
    try {
        val responseBody = ApiService.api.confirmServiceEnable(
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

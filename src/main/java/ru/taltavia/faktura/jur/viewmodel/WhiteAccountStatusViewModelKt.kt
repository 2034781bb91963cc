/*
 * Requests a score for each bank client in parallel and publishes all of them as one map once each
 * request has returned or failed. loadScores clears the map, stores the expected count in
 * clientsSize and starts one loadScore per client. A success stores a status, a failure lowers the
 * expected count, and both then call postScores.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.datamanager.BankClient
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.ScoreStatus

class WhiteAccountStatusViewModelKt : ViewModel() {

    private val _scoreData = MutableLiveData<Map<BankClient, ScoreStatus?>>()

    val _isProgressVisible = MutableLiveData<Boolean>()

    var bankClients: MutableList<BankClient>? = null
    var clientsSize = 0

    // A failed request is no longer expected among the results
    private val exceptionHandler = CoroutineExceptionHandler { _, _ ->
        if (clientsSize != 0) {
            clientsSize--
        }
        postScores()
    }

    val scores = HashMap<BankClient, ScoreStatus?>()

    // Publishes the scores once every expected client has a result
    private fun postScores() {
        // Example: three clients, one fails, so clientsSize drops to 2 and the map posts when the
        // second stored score arrives, whatever order the failure came in.
        if (scores.size == clientsSize) {
            _scoreData.postValue(scores)
            _isProgressVisible.value = false
        }
    }

    fun loadScore(client: BankClient) {
        val bic = client.bank.bic
        val regNumber = client.organization.regNumber
        viewModelScope.launch(exceptionHandler) {
            val externalScore = ApiService.api.getScoring(bic, regNumber, ApiService.randomReqId())
            // A missing score stores null, so the client still counts towards the total.
            val status = externalScore.score?.let { ScoreStatus.forScore(it.toInt()) }
            scores[client] = status
            postScores()
        }
    }

    fun loadScores() {
        _isProgressVisible.value = true

        scores.clear()
        bankClients = BanksHelper.getBankClientsForSpinner()
        clientsSize = bankClients?.size ?: 0

        // With no clients the expected count is 0, so the empty map posts at once and the progress
        // is hidden.
        if (bankClients.isNullOrEmpty()) {
            postScores()
            return
        }

        BanksHelper.getBankClientsForSpinner().forEach { loadScore(it) }
    }
}

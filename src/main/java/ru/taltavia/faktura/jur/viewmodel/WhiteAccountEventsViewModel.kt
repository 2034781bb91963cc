/*
 * Loads the scoring rules for the current bank client once, when the view model is created, and
 * exposes both the result and a screen state. If BanksHelper has no client, nothing is launched
 * and both LiveData stay unset. Otherwise the state goes to loader, then the result is posted and
 * the state is picked from the rules list. Any exception from the request reaches
 * exceptionHandler, which posts an Error result and an error state instead.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.appMessage
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.appMessage
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.WhiteAccountingScoringInfo
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.utils.FakturaApp

class WhiteAccountEventsViewModel : ViewModel() {

    private val _rulesData = MutableLiveData<DataResult<WhiteAccountingScoringInfo>?>()
    val rulesData: LiveData<DataResult<WhiteAccountingScoringInfo>?> = _rulesData

    private val _viewState = MutableLiveData<ViewState.ViewStateInfo>()
    val viewState: MutableLiveData<ViewState.ViewStateInfo> = _viewState

    /**
     * Handles failures of the coroutine started in init; the text comes from appMessage with the
     * app context, and a null message becomes an empty string.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        CoroutineExceptionHandler { context, throwable ->
            _rulesData.postValue(DataResult.Error(throwable))

            _viewState.postValue(
                ViewState.ViewStateInfo.error(
                    throwable.appMessage(FakturaApp.getContext()).orEmpty()
                )
            )
        }

    init {
        BanksHelper.instance.bankClient?.let { client ->
            viewModelScope.launch(exceptionHandler) {
                _viewState.postValue(ViewState.ViewStateInfo.loader())

                // A thrown exception here skips everything below and goes to exceptionHandler, so
                // no Success is ever posted for a failed request.
                val rules = ApiService.api.getScoringRules(client.bank.bic, client.organization.regNumber)

                _rulesData.postValue(DataResult.Success(rules))

                _viewState.postValue(
                    when {
                        // Null rules get their own message and image instead of the empty state.
                        rules.rules == null -> ViewState.ViewStateInfo(
                            false, false, false, false, false, null,
                            R.string.white_accounting_temporary_unknown,
                            R.drawable.empty_cards
                        )
                        // An empty but non-null list shows the empty state; only a non-empty list
                        // reaches content.
                        rules.rules.isEmpty() -> ViewState.ViewStateInfo.empty(R.string.aml_empty)
                        else -> ViewState.ViewStateInfo.content()
                    }
                )
            }
        }
    }
}

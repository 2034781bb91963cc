/*
 * Fetches ruble currency rates for a fixed list of banks once, at construction, and exposes both
 * the parsed result and a view state for the screen. The init coroutine shows a skeleton or a
 * loader, requests rates for every bank's BIC and checks the parsed response. It then builds two
 * maps: rates per known bank, and central-bank rates keyed by currency code. A failure at any step
 * goes to the exception handler, which posts an Error result and an error view state carrying the
 * exception's message.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.appMessage
import ru.taltavia.faktura.jur.model.Bank
import ru.taltavia.faktura.jur.model.Courses
import ru.taltavia.faktura.jur.model.CurrencyRate
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.ui.view.ViewState.ViewStateInfo
import ru.taltavia.faktura.jur.utils.FakturaApp

internal class RatesViewModel(private val banks: List<Bank>, private val hasSkeleton: Boolean): ViewModel() {

    private val _ratesData = MutableLiveData<DataResult<Courses>>()
    val ratesData: LiveData<DataResult<Courses>> = _ratesData
    private val _viewState = MutableLiveData<ViewStateInfo>()
    val viewState = _viewState

    private val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
        CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            _ratesData.postValue(DataResult.Error(exception))
            // orEmpty keeps the error state usable when the exception yields no message.
            _viewState.postValue(ViewStateInfo.error(exception.appMessage(FakturaApp.getContext()).orEmpty()))
        }
    }

    // primary init method
    init {
        viewModelScope.launch(exceptionHandler) {
            _viewState.postValue(if (hasSkeleton) ViewStateInfo.skeleton() else ViewStateInfo.loader())
            val bics = banks.mapTo(mutableListOf()) { it.bic }
            val response = ApiService.api.getRates(bics, "rub", ApiService.randomReqId())

            response.checkParsing(false)

            // rates grouped by their bank, rates of unknown banks are dropped
            @Suppress("UNCHECKED_CAST")
            val rateItemsMap = (response.rates
                ?.groupBy { rate -> banks.find { it.bic == rate.bic } }
                ?.filterKeys { it != null } as Map<Bank, List<CurrencyRate>>?) ?: mapOf()

            // When a currency code occurs more than once, associateBy keeps the last rate with
            // that code; a null rates list gives empty maps here and above instead of failing.
            val rateItems = response.rates
                ?.filter { it.isCbCurrency }
                ?.associateBy { it.code } ?: mapOf()

            _viewState.postValue(ViewStateInfo.content())
            _ratesData.postValue(DataResult.Success(Courses(rateItemsMap, rateItems)))
        }
    }
}

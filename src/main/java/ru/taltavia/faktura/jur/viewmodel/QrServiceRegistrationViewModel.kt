/*
 * Loads the QR service registration status once, when the view model is created, and publishes it
 * through LiveData along with a progress flag. The init coroutine raises the progress flag and
 * queries the API with the current bank's BIC and the current organization's registration number,
 * each sent as an empty string when absent. It then stores the cashier app link and posts a
 * Success result. Any exception thrown in that coroutine reaches the handler, which posts an Error
 * and clears the progress flag.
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
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.QrServiceRegistrationStatus
import ru.taltavia.faktura.utils.CoreApp

internal class QrServiceRegistrationViewModel: ViewModel() {

    private val _qrServiceRegistrationStatus = MutableLiveData<DataResult<QrServiceRegistrationStatus>>()
    private val _isProgressVisible = MutableLiveData<Boolean>()

    val qrServiceRegistrationStatus: LiveData<DataResult<QrServiceRegistrationStatus>> = _qrServiceRegistrationStatus

    val isProgressVisible: LiveData<Boolean> = _isProgressVisible

    /**
     * Assigned only after a successful response, so reading it before the Success value arrives,
     * or after an Error, throws UninitializedPropertyAccessException.
     */
    lateinit var cashierAppLink: String

    private val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            _qrServiceRegistrationStatus.postValue(DataResult.Error(exception))
            _isProgressVisible.postValue(false)
        }
    }

    init {
        viewModelScope.launch(exceptionHandler) {
            _isProgressVisible.postValue(true)

            val bank = BanksHelper.getCurrentBank()
            val org = BanksHelper.getCurrentOrganization()

            val response = ApiService.api.getQrRegistrationStatus(
                bank?.bic ?: "",
                org?.regNumber ?: "",
                ApiService.randomReqId(),
                ApiService.locale(),
                CoreApp.versionName
            )

            // Set before the Success is posted, so observers reacting to that result can already
            // read the link.
            cashierAppLink = response.fpsQrCashierAppConnectLink

            _qrServiceRegistrationStatus.postValue(DataResult.Success(response))
            _isProgressVisible.postValue(false)
        }
    }
}

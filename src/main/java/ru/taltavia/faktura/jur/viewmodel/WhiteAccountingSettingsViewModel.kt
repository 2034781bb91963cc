/*
 * Loads the white accounting subscription for regNumber and bic as soon as the view model is
 * built, and runs deactivation behind a two-click confirmation. update and onDeactivateClick each
 * launch in viewModelScope. Each sets isProgressVisible to true before its network call and back
 * to false on both success and error. Results go out as DataResult values: the subscription
 * through subscriptionData, deactivation outcomes and the confirmation request through
 * deactivateData. The nested factory supplies the four constructor strings.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.datamanager.ActivationAcceptanceException
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.WhiteAccountSettingsConfirmationInfo
import ru.taltavia.faktura.jur.model.WhiteAccountingConnectionParams
import ru.taltavia.faktura.jur.model.WhiteAccountingConnectionResult
import ru.taltavia.faktura.jur.model.WhiteAccountingSubscriptionInfo
import ru.taltavia.faktura.jur.rostfinance.R

class WhiteAccountingSettingsViewModel(
    val inn: String,
    val name: String,
    val regNumber: String,
    val bic: String
) : ViewModel() {

    /**
     * Confirmation state for onDeactivateClick: at 0 the next click only asks for confirmation, at
     * 1 it calls the server. Two clicks move it 0, 1, 0.
     */
    private var clickCount = 0
    val deactivateData = SingleShotEventBus<DataResult<WhiteAccountingConnectionResult>>()

    private val _subscriptionData = MutableLiveData<DataResult<WhiteAccountingSubscriptionInfo>>()
    val subscriptionData: LiveData<DataResult<WhiteAccountingSubscriptionInfo>>
        get() = _subscriptionData

    private val _isProgressVisible = MutableLiveData<Boolean>()

    val isProgressVisible: LiveData<Boolean> = _isProgressVisible

    val confirmationInfo = WhiteAccountSettingsConfirmationInfo()

    init {
        // Runs the request at construction, so observers of subscriptionData get a result without
        // calling update themselves.
        update()
    }

    fun update() {
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)

                val info = ApiService.api.getWhiteAccountingSubscriptionInfo(regNumber, bic, ApiService.randomReqId())

                _subscriptionData.postValue(DataResult.Success(info))
                _isProgressVisible.postValue(false)
            } catch (e: Exception) {
                // Any exception becomes DataResult.Error, so observers see the failure and the
                // coroutine does not fail.
                _subscriptionData.postValue(DataResult.Error(e))
                _isProgressVisible.postValue(false)
            }
        }
    }

    fun onDeactivateClick() {
        viewModelScope.launch {
            // The first click only asks for confirmation; the next one performs the deactivation
            if (clickCount == 0) {
                clickCount++
                deactivateData.post(DataResult.Error(ActivationAcceptanceException(R.string.white_accounting_deactivation_confirm)))
                return@launch
            }

            try {
                // The counter is reset before the request. Whether the call succeeds or throws,
                // the following click asks for confirmation again.
                clickCount--
                _isProgressVisible.postValue(true)

                // Deactivation sends the same identifiers as subscription, but with
                // commissionAccountId set to null.
                val connectionParams = WhiteAccountingConnectionParams(
                    name = name,
                    regNumber = regNumber,
                    inn = inn,
                    bic = bic,
                    commissionAccountId = null
                )

                val connectionResult = ApiService.api.unsubscribeFromWhiteAccounting(connectionParams, ApiService.locale())

                deactivateData.post(DataResult.Success(connectionResult))
                _isProgressVisible.postValue(false)
            } catch (e: Exception) {
                _isProgressVisible.postValue(false)
                deactivateData.post(DataResult.Error(e))
            }
        }
    }

    class ViewModelFactory(
        private val inn: String,
        private val name: String,
        private val regNumber: String,
        private val bic: String
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only this exact class is accepted. Any other class raises IllegalArgumentException,
            // which is why the unchecked cast below holds.
            val viewModel = if (modelClass == WhiteAccountingSettingsViewModel::class.java)
                WhiteAccountingSettingsViewModel(inn, name, regNumber, bic)
            else
                throw IllegalArgumentException("$modelClass is not registered ViewModel")

            return viewModel as T
        }
    }
}

/*
 * Submits a white accounting subscription for the company given by the constructor strings, with
 * commission charged to the account passed to subscribe. subscribe launches in viewModelScope,
 * shows progress and sends WhiteAccountingConnectionParams to the server. It publishes a
 * DataResult through activateData and hides progress on success or on a non-cancellation failure.
 * The nested factory builds this view model from the same four strings.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.WhiteAccountActivationConfirmationInfo
import ru.taltavia.faktura.jur.model.WhiteAccountingConnectionParams
import ru.taltavia.faktura.jur.model.WhiteAccountingConnectionResult

class WhiteAccountingSubscribeViewModel(
    val inn: String,
    val name: String,
    val regNumber: String,
    val bic: String
) : ViewModel() {

    val activateData = SingleShotEventBus<DataResult<WhiteAccountingConnectionResult>>()
    val confirmationInfo = WhiteAccountActivationConfirmationInfo()
    private val _isProgressVisible = MutableLiveData<Boolean>()
    val isProgressVisible: LiveData<Boolean> = _isProgressVisible

    /**
     * Holds the coroutine of the latest subscribe call. Each call overwrites it and does not
     * cancel the previous one.
     */
    private var subscribeJob: Job? = null

    fun subscribe(accountId: Long) {
        subscribeJob = viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)

                // accountId is the only value that changes per call. The other four fields come
                // from the constructor, so repeated calls differ only in commission account.
                val connectionParams = WhiteAccountingConnectionParams(
                    name = name,
                    regNumber = regNumber,
                    inn = inn,
                    bic = bic,
                    commissionAccountId = accountId
                )

                val connectionResult = ApiService.api.subscribeToWhiteAccounting(connectionParams, ApiService.locale())

                activateData.post(DataResult.Success(connectionResult))
                _isProgressVisible.postValue(false)
            } catch (e: CancellationException) {
                // Cancelled: nothing is reported
            } catch (e: Exception) {
                // Any non-cancellation exception becomes DataResult.Error on activateData, and
                // progress is hidden so the screen leaves its loading state.
                activateData.post(DataResult.Error(e))
                _isProgressVisible.postValue(false)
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
            // and that check is what makes the unchecked cast below hold.
            val viewModel = if (modelClass == WhiteAccountingSubscribeViewModel::class.java)
                WhiteAccountingSubscribeViewModel(inn, name, regNumber, bic)
            else
                throw IllegalArgumentException("$modelClass is not registered ViewModel")

            return viewModel as T
        }
    }
}

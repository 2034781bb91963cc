/*
 * Drives PIN-based sign-in. loginByPin reads the stored login from preferences and calls the API
 * with the PIN, the device parameters from LoginViewModel.getParameters and a fresh request id. It
 * then posts the outcome to loginData as a Success or Error event. Progress is shown before the
 * call and hidden on both success and failure, so observers are never left showing progress.
 * deletePin is a suspend call that the caller must run in its own coroutine, and it swallows every
 * exception.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.LoginInfo
import ru.taltavia.faktura.jur.utils.FakturaApp

class LoginByPinViewModel: ViewModel() {

    val loginData: SingleShotEventBus<DataResult<LoginInfo>> = SingleShotEventBus()

    private val _isProgressVisible = MutableLiveData<Boolean>()

    val isProgressVisible: MutableLiveData<Boolean> = _isProgressVisible

    val isBiometricHidden = MutableLiveData(false)

    val needToResetBiometric = MutableLiveData(false)

    suspend fun deletePin() {
        try {
            ApiService.api.deletePin(Session.getInstanceId(), ApiService.randomReqId())
        } catch (e: Exception) {
            // failures are ignored
        }
    }

    fun loginByPin(pin: CharSequence) {
        val login =
            FakturaApp.getPrefs().getString("fragment_login", "")
        // When the stored login is missing or empty, or the PIN is empty, nothing happens at all:
        // there is no progress change and no event, so the caller gets no feedback.
        if (!login.isNullOrEmpty() && pin.isNotEmpty()) {
            viewModelScope.launch {
                try {
                    _isProgressVisible.postValue(true)

                    // This awaits getParameters, which switches to the IO dispatcher, so the
                    // device probing does not block the main thread.
                    val loginInfo = ApiService.api.loginByPin(
                        login,
                        pin,
                        LoginViewModel.getParameters(),
                        ApiService.randomReqId()
                    )
                    _isProgressVisible.postValue(false)
                    loginData.post(
                        DataResult.Success(
                            loginInfo
                        )
                    )
                } catch (e: Exception) {
                    _isProgressVisible.postValue(false)
                    loginData.post(
                        DataResult.Error(
                            e
                        )
                    )
                }
            }
        }
    }
}

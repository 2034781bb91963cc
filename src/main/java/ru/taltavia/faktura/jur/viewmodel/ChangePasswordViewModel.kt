/*
 * Keeps the three password fields of a password-change form in StringBuilders, works out the
 * match, mismatch and button states from them, and sends the change request. The screen calls
 * validate with whichever fields changed. changePassword then sends the buffers as they stand,
 * together with sure and warningParameters, and posts the outcome to loginData. Warnings reach the
 * UI through dialogWarning via nextWarning. The buffers are overwritten with clearRandom when the
 * view model is cleared.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.LoginInfo
import ru.taltavia.faktura.jur.model.WarningKt
import ru.taltavia.faktura.jur.utils.clearRandom
import ru.taltavia.faktura.jur.utils.contentEquals

class ChangePasswordViewModel : ViewModel() {
    val loginData = SingleShotEventBus<DataResult<LoginInfo>>()

    private val _isPasswordsMatch = MutableLiveData<Boolean>()
    val isPasswordsMatch: LiveData<Boolean>
        get() = _isPasswordsMatch

    private val _isPasswordsWrong = MutableLiveData<Boolean>()
    val isPasswordsWrong: LiveData<Boolean>
        get() = _isPasswordsWrong

    private val _isButtonEnabled = MutableLiveData(false)
    val isButtonEnabled: LiveData<Boolean>
        get() = _isButtonEnabled

    private val _isProgressVisible = MutableLiveData(false)
    val isProgressVisible: LiveData<Boolean>
        get() = _isProgressVisible

    val dialogWarning = SingleShotEventBus<WarningKt>()

    val oldPassword = StringBuilder()
    val newPassword = StringBuilder()
    val repeatPassword = StringBuilder()

    var warnings: ArrayList<WarningKt> = ArrayList()

    var warningParameters: MutableMap<String, String> = mutableMapOf()

    fun validate(
        oldPasswordInput: CharSequence? = null,
        newPasswordInput: CharSequence? = null,
        repeatPasswordInput: CharSequence? = null
    ) {
        // A null argument leaves that buffer unchanged, so a caller can pass only the field that
        // changed while the others keep their last stored text.
        oldPasswordInput?.let {
            oldPassword.clear()
            oldPassword.append(it)
        }
        newPasswordInput?.let {
            newPassword.clear()
            newPassword.append(it)
        }
        repeatPasswordInput?.let {
            repeatPassword.clear()
            repeatPassword.append(it)
        }
        // For example, new "abc" and repeat "ab" give a mismatch: isPasswordsMatch is false,
        // isPasswordsWrong is true because the repeat field is not empty, and the button stays
        // disabled.
        val isPasswordsMatch = contentEquals(newPassword, repeatPassword)
        // Two empty buffers compare equal, so the emptiness check keeps a blank form from showing
        // as matching.
        _isPasswordsMatch.value = newPassword.isNotEmpty() && isPasswordsMatch
        _isPasswordsWrong.value = repeatPassword.isNotEmpty() && !isPasswordsMatch
        // The button also needs the old password, so a matching new pair alone does not enable it.
        _isButtonEnabled.value = oldPassword.isNotEmpty() && newPassword.isNotEmpty() && isPasswordsMatch
    }

    fun changePassword(sure: Boolean? = null) {
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)
                // The buffers are passed as they are, so the request carries whatever the last
                // validate calls stored.
                val loginInfo = ApiService.api.changePassword(
                    oldPassword,
                    newPassword,
                    repeatPassword,
                    sure,
                    warningParameters, ApiService.randomReqId()
                )
                // Progress is hidden before the result is posted, on both the success path and the
                // failure path.
                _isProgressVisible.postValue(false)
                loginData.post(DataResult.Success(loginInfo))
            } catch (e: Exception) {
                _isProgressVisible.postValue(false)
                loginData.post(DataResult.Error(e))
            }
        }
    }

    /**
     * The warning is posted from a coroutine rather than directly.
     */
    fun nextWarning(warning: WarningKt) {
        viewModelScope.launch {
            dialogWarning.post(warning)
        }
    }

    /**
     * Only the three password buffers are wiped here; warnings and warningParameters are left as
     * they are.
     */
    override fun onCleared() {
        oldPassword.clearRandom()
        newPassword.clearRandom()
        repeatPassword.clearRandom()
    }
}

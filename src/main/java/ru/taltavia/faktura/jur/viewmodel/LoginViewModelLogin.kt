/*
 * Performs the password login for LoginViewModel, showing progress and posting a Success or Error
 * result into its shared state. A null or empty otpCode starts a new attempt with a fresh reqRef.
 * A non-empty otpCode reuses the stored reqRef, so the code is sent with the same reference as the
 * earlier request.
 */
package ru.taltavia.faktura.jur.viewmodel

import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.LoginInfo
import ru.taltavia.faktura.jur.utils.clearRandom

internal suspend fun LoginViewModel.login(otpCode: StringBuilder?, login: String, password: CharSequence, isNewLogin: Boolean) {
    try {
        _isProgressVisible.postValue(true)
        confirmationInfo.reqRef = if (otpCode.isNullOrEmpty()) ApiService.randomReqId() else confirmationInfo.reqRef

        val loginInfo = ApiService.api.login(
                login,
                password,
                isNewLogin,
                LoginViewModel.getParameters(),
                otpCode,
                confirmationInfo.reqRef
        )
        _isProgressVisible.postValue(false)
        loginData.post(DataResult.Success(loginInfo))
    } catch (e: Exception) {
        _isProgressVisible.postValue(false)
        loginData.post(DataResult.Error(e))
    }
    // clearRandom is applied to the OTP buffer after both branches, whatever the outcome.
    otpCode?.clearRandom()
}

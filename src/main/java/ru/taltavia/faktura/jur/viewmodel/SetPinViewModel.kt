/*
 * Drives PIN setup and PIN verification against the server, and can prepare a biometric cipher for
 * storing the PIN. setPin works in two passes driven by _setState and then calls the API, while
 * verifyPin calls the API at once. After a successful call, prepareBiometricCryptoObject may set
 * cryptoObject. When it does, the PIN stays in _pin until the caller runs the biometric prompt and
 * then encryptPin, which wipes it. Progress and outcome are reported through isProgressVisible and
 * the one-shot resultData bus.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.biometric.BiometricPrompt
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import javax.crypto.Cipher
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.datamanager.BiometricModule
import ru.taltavia.faktura.jur.datamanager.Session
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.utils.FakturaApp
import ru.taltavia.faktura.jur.utils.clearRandom

class SetPinViewModel constructor(val settingsMode: Boolean = false, val verifyMode: Boolean = false) : ViewModel(){

    private val biometricModule = BiometricModule()

    val resultData = SingleShotEventBus<DataResult<Any>>()
    private val _isProgressVisible = MutableLiveData<Boolean>()
    val isProgressVisible : MutableLiveData<Boolean>
        get() = _isProgressVisible

    /**
     * verifyMode only picks the first hint. The same resource ids then act as setPin's state, with
     * the repeat hint marking the second pass.
     */
    private val _setState=MutableLiveData(if(verifyMode) R.string.pin_code_hint_enter else R.string.pin_code_hint_enter_set)
    val setState=_setState


    /**
     * Holds the PIN between calls and is handed to clearRandom once no longer needed, including in
     * onCleared.
     */
    private var _pin : StringBuilder=StringBuilder()

    var cryptoObject: BiometricPrompt.CryptoObject? = null

    private fun prepareBiometricCryptoObject(){
        // Yields null when biometrics are unavailable or _pin is empty, so a non-null cryptoObject
        // means a PIN is still waiting for encryptPin.
        cryptoObject = if (BiometricModule.available(FakturaApp.getContext()) && _pin.isNotEmpty()) {
            biometricModule.getCryptoObject(Cipher.ENCRYPT_MODE)
        } else {
            null
        }
    }

    override fun onCleared() {
        clearRandom(_pin)
    }

    /**
     * The first entry is kept and the repeat is asked for; a repeat that differs starts over.
     */
    fun setPin(pin: CharSequence) {
        // Any state other than the repeat hint, including the wrong hint set below, treats pin as
        // a first entry. For example, 1234 then 1243 sets the wrong hint, and the next entry is
        // stored fresh.
        if (_setState.value != R.string.pin_code_hint_enter_repeat) {
            clearRandom(_pin)
            _pin = StringBuilder(pin)
            _setState.value = R.string.pin_code_hint_enter_repeat
            return
        }
        if (!_pin.contentEquals(pin)) {
            clearRandom(_pin)
            _setState.value = R.string.pin_code_hint_enter_wrong
            return
        }
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)
                val data = ApiService.api.setPin(_pin, ApiService.randomReqId())
                _isProgressVisible.postValue(false)
                val prefs = FakturaApp.getPrefs().edit()
                prefs.putBoolean("turn_on_pin_code", true)
                prefs.putBoolean("has_user_pin_code?", true)
                prefs.apply()
                prepareBiometricCryptoObject()
                resultData.post(DataResult.Success(data))
            } catch (e: Exception) {
                _isProgressVisible.postValue(false)
                // Resetting to the set hint makes the next call a first entry again.
                _setState.value = R.string.pin_code_hint_enter_set
                resultData.post(DataResult.Error(e))
            }
            // The PIN is kept only while a biometric crypto object still needs it
            cryptoObject ?: clearRandom(_pin)
        }
    }

    fun verifyPin(pin: CharSequence) {
        _pin = StringBuilder(pin)
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)
                val data = ApiService.api.verifyPin(_pin, instanceId = Session.getInstanceId(), ApiService.randomReqId())
                _isProgressVisible.postValue(false)
                // Only reached when the server call returned, so biometric setup happens only
                // after a verified PIN.
                prepareBiometricCryptoObject()
                resultData.post(DataResult.Success(data))
            } catch (e: Exception) {
                _isProgressVisible.postValue(false)
                resultData.post(DataResult.Error(e))
            }
            cryptoObject ?: clearRandom(_pin)
        }
    }

    /**
     * Called once the biometric prompt unlocked cryptoObject; the held PIN is wiped afterwards.
     */
    fun encryptPin(): Boolean {
        val encrypted = biometricModule.encryptPin(_pin.toString())
        clearRandom(_pin)
        return encrypted
    }

    class ViewModelFactory(private val settingsMode: Boolean, private val verifyMode: Boolean) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom accepts a request for SetPinViewModel or any of its supertypes; any
            // other class throws.
            if (modelClass.isAssignableFrom(SetPinViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return SetPinViewModel(settingsMode, verifyMode) as T
            }
            throw IllegalArgumentException("$modelClass is not registered ViewModel")
        }
    }


}

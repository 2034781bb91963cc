/*
 * Loads the account list for the current organisation and bank once, when the view model is
 * created, and exposes it as a success or error result along with a progress flag. The request
 * runs in viewModelScope, so it is cancelled if the view model is cleared before it finishes.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.AccountList
import ru.taltavia.faktura.jur.model.DataResult

class AccountListViewModel : ViewModel() {
    private val _accounts = MutableLiveData<DataResult<AccountList>>()
    val accounts: LiveData<DataResult<AccountList>>
        get() = _accounts

    private val _isProgressVisible: MutableLiveData<Boolean> = MutableLiveData()
    val isProgressVisible: LiveData<Boolean>
        get() = _isProgressVisible

    init {
        // Both IDs are read once, before the coroutine starts, so a later change of the current
        // organisation or bank does not reload this list.
        val orgId = BanksHelper.getCurrentOrgId()
        val bankId = BanksHelper.getCurrentBankId()
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)
                val accountList = ApiService.api.getAccounts(orgId, bankId, ApiService.randomReqId())
                // This call is inside the try, so anything it throws is posted as
                // DataResult.Error, the same way a network failure is.
                accountList.checkParsing()
                _accounts.postValue(DataResult.Success(accountList))
                _isProgressVisible.postValue(false)
            } catch (e: Exception) {
                _accounts.postValue(DataResult.Error(e))
                _isProgressVisible.postValue(false)
            }
        }
    }
}

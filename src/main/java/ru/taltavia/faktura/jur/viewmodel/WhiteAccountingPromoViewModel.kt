/*
 * Builds the promo screen data for one organization and bank, given by regNumber and bic, in one
 * coroutine started on creation. It fetches the scoring rules, then restrictions for the accounts
 * those rules list, and joins both into a WhiteAccountingScoringUiInfo posted as Success. The
 * progress flag is raised before the first request and lowered on success and on failure. Any
 * Exception from either request is posted as Error. ViewModelFactory is needed because the
 * constructor takes arguments, which a no-argument factory cannot supply.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.WhiteAccountingScoringUiInfo
import ru.taltavia.faktura.jur.model.WhiteAccountingSubscriptionUiInfo

class WhiteAccountingPromoViewModel(
    val regNumber: String,
    val bic: String,
) : ViewModel() {

    private val _whiteAccountingPromoData = MutableLiveData<DataResult<WhiteAccountingScoringUiInfo>?>()
    val whiteAccountingPromoData: LiveData<DataResult<WhiteAccountingScoringUiInfo>?> = _whiteAccountingPromoData

    private val _isProgressVisible = MutableLiveData<Boolean>()
    val isProgressVisible: LiveData<Boolean> = _isProgressVisible

    init {
        viewModelScope.launch {
            try {
                _isProgressVisible.postValue(true)
                val rules = ApiService.api.getScoringRules(bic, regNumber)
                val apiInfo = rules.info

                // Null availableAccounts gives an empty id list, which skips the second request.
                val externalIds = apiInfo.availableAccounts?.map { it.id } ?: emptyList()

                // Restrictions are requested only when there is at least one account id; otherwise
                // restrictions stay null in the UI info.
                val accountsRestrictions = if (externalIds.isNotEmpty()) {
                    ApiService.api.getAccountRestrictions(
                        externalIds,
                        ApiService.randomReqId()
                    )
                } else null

                val uiInfo = WhiteAccountingSubscriptionUiInfo(
                    price = apiInfo.price,
                    bankName = apiInfo.bankName,
                    availableAccounts = apiInfo.availableAccounts,
                    restrictions = accountsRestrictions?.accountRestrictions
                )

                _whiteAccountingPromoData.postValue(
                    DataResult.Success(
                        WhiteAccountingScoringUiInfo(
                            info = uiInfo,
                            rules = rules.rules
                        )
                    )
                )
                _isProgressVisible.postValue(false)
            } catch (e: Exception) {
                _whiteAccountingPromoData.postValue(DataResult.Error(e))
                _isProgressVisible.postValue(false)
            }
        }
    }

    class ViewModelFactory(
        private val regNumber: String,
        private val bic: String,
    ) :
        ViewModelProvider.Factory {
        /**
         * The cast matches T because this branch runs only when modelClass is exactly this class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass == WhiteAccountingPromoViewModel::class.java) {
                return WhiteAccountingPromoViewModel(regNumber, bic) as T
            }
            // Any other requested class throws IllegalArgumentException rather than returning a
            // view model.
            throw IllegalArgumentException("$modelClass is not registered ViewModel")
        }
    }
}

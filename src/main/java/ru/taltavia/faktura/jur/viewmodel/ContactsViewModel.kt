/*
 * Builds the list of banks whose contacts can be shown, chosen by the contacts type passed to the
 * constructor, and publishes it with a view state. TECH_SUPPORT shows only the current bank.
 * ALL_BANKS shows every known bank that passes hasContacts. An empty outcome posts the empty state
 * with no_contacts and leaves contacts unset. All of this runs once, in init.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.Bank
import ru.taltavia.faktura.jur.model.BankContactsType
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.network.AbstractSession

class ContactsViewModel(singleBank: BankContactsType) : ViewModel() {

    private val _contacts = MutableLiveData<List<Bank>>()
    val contacts: LiveData<List<Bank>>
        get() = _contacts

    private val _viewState = MutableLiveData<ViewState.ViewStateInfo>()
    val viewState: LiveData<ViewState.ViewStateInfo>
        get() = _viewState

    init {
        when (singleBank) {
            BankContactsType.TECH_SUPPORT -> {
                val currentBank = BanksHelper.getCurrentBank()
                // A missing current bank and a bank without contacts both lead to the same empty
                // state.
                if (currentBank != null && currentBank.hasContacts(AbstractSession.logged())) {
                    _contacts.postValue(listOf(currentBank))
                    _viewState.postValue(ViewState.ViewStateInfo.content())
                } else _viewState.postValue(ViewState.ViewStateInfo.empty(R.string.no_contacts))
            }
            BankContactsType.ALL_BANKS -> {
                val contacts = mutableListOf<Bank>()
                // A null banks list skips the loop, so it ends in the empty state just like a list
                // with no qualifying banks.
                BanksHelper.instance.banks?.forEach {
                    if (it.hasContacts(AbstractSession.logged())) {
                        contacts.add(it)
                    }
                }
                if (contacts.isEmpty()) {
                    _viewState.postValue(ViewState.ViewStateInfo.empty(R.string.no_contacts))
                } else {
                    // Contacts are posted before the content state, for both types.
                    _contacts.postValue(contacts)
                    _viewState.postValue(ViewState.ViewStateInfo.content())
                }
            }
            else -> {
            }
        }
    }
}

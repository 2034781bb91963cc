/*
 * Gives ViewModelProvider a ContactsViewModel built with the bank contacts type, which the default
 * factory can't pass.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.taltavia.faktura.jur.model.BankContactsType

/**
 * Builds the ContactsViewModel of ContactsFragment for the banks picked by the type.
 */
class ContactsViewModelFactory(private val type: BankContactsType) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass == ContactsViewModel::class.java) {
            @Suppress("UNCHECKED_CAST")
            return ContactsViewModel(type) as T
        }
        // Any other requested class is refused.
        throw IllegalArgumentException("$modelClass is not registered ViewModel")
    }
}

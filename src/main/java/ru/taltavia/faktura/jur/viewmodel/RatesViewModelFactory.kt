/*
 * Builds RatesViewModel with the given banks and skeleton flag, so a ViewModelProvider can create
 * a view model whose constructor takes arguments; requesting any other class throws
 * IllegalArgumentException.
 */
package ru.taltavia.faktura.jur.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.taltavia.faktura.jur.model.Bank

class RatesViewModelFactory(private val banks: List<Bank>, private val hasSkeleton: Boolean): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass == RatesViewModel::class.java) {
            @Suppress("UNCHECKED_CAST")
            return RatesViewModel(banks, hasSkeleton) as T
        }
        throw IllegalArgumentException("$modelClass is not registered ViewModel")
    }
}

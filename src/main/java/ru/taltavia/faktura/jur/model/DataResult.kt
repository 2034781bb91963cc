/*
 * Sealed result: Success holds non-null data, Error holds a Throwable, None holds nothing.
 */
package ru.taltavia.faktura.jur.model

sealed class DataResult<out T> {
    data class Success<T : Any>(val data: T) : DataResult<T>()
    data class Error(val exception: Throwable) : DataResult<Nothing>()
    object None : DataResult<Nothing>()
}

/*
 * Generic wrapper that holds one InnerResponse; @Keep stops shrinking from removing it.
 */
package ru.taltavia.faktura.jur.model

import androidx.annotation.Keep

@Keep
data class ApiResponse<T>(val response: InnerResponse<T>)

/*
 * Casts the task's result to String and passes it to the callback as the token.
 */
package ru.taltavia.faktura.jur.api.fcm

import com.google.android.gms.tasks.OnSuccessListener

class RetrieveTokenSuccessListener<TResult>(private val onTokenResult: (String) -> Unit) :
    OnSuccessListener<TResult> {
    @Suppress("UNCHECKED_CAST")
    override fun onSuccess(t: TResult) {
        onTokenResult(t as String)
    }
}

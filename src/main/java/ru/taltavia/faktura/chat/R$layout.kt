package ru.taltavia.faktura.chat

import com.google.android.gms.internal.measurement.zznf
import com.google.android.gms.measurement.internal.zzdu
import com.google.android.gms.measurement.internal.zzdx
import com.google.android.gms.measurement.internal.zzdy
import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.AbstractCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DispatchedCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.LazyStandaloneCoroutine
import kotlinx.coroutines.StandaloneCoroutine
import kotlinx.coroutines.UndispatchedCoroutine
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.intrinsics.startCoroutineCancellable
import kotlinx.coroutines.intrinsics.startUndispatchedOrReturn
import kotlinx.coroutines.newCoroutineContext
import ru.taltavia.faktura.jur.model.Account
import ru.taltavia.faktura.jur.model.AccountRestriction
import ru.taltavia.faktura.jur.model.Product
import ru.taltavia.faktura.jur.model.forms.SelectItem
import java.util.ArrayList
import java.util.TreeSet

class `R$layout`() : ObjectConstructor<Any?>, zzdu<Any?> {

    constructor(constructorConstructor: ConstructorConstructor) : this()

    companion object {
        @JvmField
        val instance = `R$layout`()

        @JvmStatic
        fun getAccountById(accounts: List<Account>, cardNumberId: Long?): Account? {
            if (cardNumberId == null) {
                return null
            }
            for (account in accounts) {
                if (account.id == cardNumberId)
                    return account
            }
            return null
        }

        @JvmStatic
        fun getProductsByIds(allProducts: ArrayList<Product>?, products: List<SelectItem>?): ArrayList<Product> {
            if (products.isNullOrEmpty() || allProducts.isNullOrEmpty()) {
                return ArrayList<Product>(0)
            } else {
                val res: ArrayList<Product> = ArrayList<Product>(allProducts!!.size);
                for (selectItem in products) {
                    var isFound: Product
                    val thisId: String = selectItem.id ?: continue;
                    for (product in allProducts) {
                        if (thisId == product.productId) {
                            isFound = product;
                            res.add(isFound);
                            break;
                        }
                    }
                }
                return res;
            }
        }

        @JvmStatic
        fun isAccountRestricted(product: Product?, accountRestrictions: List<AccountRestriction>?): Boolean {
            // A null restriction list gives false, and so does any product that is not an Account.
            return product is Account && accountRestrictions != null && accountRestrictions.any { it.accountId == product.id }
        }

        @JvmStatic
        fun launch(
            coroutineScope: CoroutineScope,
            context: CoroutineContext = EmptyCoroutineContext,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            function: suspend CoroutineScope.() -> Unit
        ): Job {
            val newContext: CoroutineContext = coroutineScope.newCoroutineContext(context)
            val standaloneCoroutine: AbstractCoroutine<Unit>

            // A lazy coroutine holds on to the block so it can run on the first start or join.
            // Other modes start it at once.
            if (start == CoroutineStart.LAZY) {
                standaloneCoroutine = LazyStandaloneCoroutine(newContext, function)
            } else {
                standaloneCoroutine = StandaloneCoroutine(newContext, true)
            }

            standaloneCoroutine.start(start, standaloneCoroutine, function)
            return standaloneCoroutine;
        }

        @JvmStatic
        suspend fun <T> withContext(
            context: CoroutineContext,
            function: suspend CoroutineScope.() -> T
        ): T {
            return suspendCoroutineUninterceptedOrReturn { uCont ->
                val oldContext: CoroutineContext = uCont.context
                val newContext = oldContext + context
                // Throws before any work if the Job in the combined context is already cancelled.
                newContext.ensureActive()
                // With an identical context there is no dispatch and no thread-context switch. The
                // block starts in the caller's frame.
                if (newContext === oldContext) {
                    val coroutine = ScopeCoroutine(newContext, uCont)
                    coroutine.startUndispatchedOrReturn(coroutine, function)
                } else if (newContext[ContinuationInterceptor] == oldContext[ContinuationInterceptor]) {
                    // same dispatcher: run right away, only the thread context changes
                    val coroutine = UndispatchedCoroutine(newContext, uCont)
                    // The previous thread-context values are restored in finally, so they come
                    // back even when the block throws or suspends.
                    val oldValue = updateThreadContext(newContext, null)
                    try {
                        coroutine.startUndispatchedOrReturn(coroutine, function)
                    } finally {
                        restoreThreadContext(newContext, oldValue)
                    }
                } else {
                    // With a different dispatcher the block is dispatched. getResult returns the
                    // value if it has already finished, otherwise the suspension marker.
                    val coroutine = DispatchedCoroutine(newContext, uCont)
                    function.startCoroutineCancellable(coroutine, coroutine)
                    coroutine.getResult()
                }
            }
        }
    }

    /**
     * Each call gives a new empty TreeSet. Because no comparator is set, the elements must be
     * mutually comparable.
     */
    override fun construct(): Any {
        return TreeSet<Any>()
    }

    override fun zza(): Any? {
        val flag: zzdx<Long> = zzdy.zza
        return zznf.zza.zza().zza()
    }

}

/*
 * Provides static lookups over account and product lists: finding an account by id, picking
 * products that match selected items, and checking account restrictions. The class itself is a
 * Gson object constructor that returns a new empty TreeSet on each call and ignores the
 * ConstructorConstructor argument.
 */
package ru.taltavia.faktura.chat

import com.google.gson.internal.ConstructorConstructor
import com.google.gson.internal.ObjectConstructor
import ru.taltavia.faktura.jur.model.Account
import ru.taltavia.faktura.jur.model.AccountRestriction
import ru.taltavia.faktura.jur.model.Product
import ru.taltavia.faktura.jur.model.forms.SelectItem
import java.util.ArrayList
import java.util.TreeSet

class `R$layout`() : ObjectConstructor<Any?> {

    constructor(constructorConstructor: ConstructorConstructor) : this()

    companion object {
        @JvmField
        val instance = `R$layout`()

        @JvmStatic
        fun getAccountById(accounts: List<Account>, cardNumberId: Long?): Account? {
            // A null id returns null without scanning, and the linear scan returns the first
            // account with an equal id.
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
        fun <T : Product> getProductsByIds(allProducts: ArrayList<T>?, products: List<SelectItem>?): ArrayList<T> {
            if (products.isNullOrEmpty() || allProducts.isNullOrEmpty()) {
                return ArrayList<T>(0)
            } else {
                val res: ArrayList<T> = ArrayList<T>(allProducts!!.size);
                for (selectItem in products) {
                    var isFound: T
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
            // False for a null list or for any product that is not an Account. Otherwise true as
            // soon as one restriction's accountId equals the product id.
            return product is Account && accountRestrictions != null && accountRestrictions.any { it.accountId == product.id }
        }
    }

    override fun construct(): Any {
        return TreeSet<Any>()
    }

}

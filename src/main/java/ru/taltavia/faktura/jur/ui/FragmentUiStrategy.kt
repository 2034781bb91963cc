/*
 * Sets the contract shared by the popup and full-screen screens. bindView builds the screen and
 * returns its root and scrolling content, getBinding adds one bank row to a container, and the
 * remaining methods cover cleanup, the end of loading, back handling and whether a skeleton is
 * shown.
 */
package ru.taltavia.faktura.jur.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import ru.taltavia.faktura.jur.ui.activity.MainActivity

interface FragmentUiStrategy : BackInterface {
    fun bindView(inflater: LayoutInflater, group: ViewGroup?, activity: MainActivity?): BindingResultContainer

    override fun customBackBehaviour(): Boolean

    fun getBinding(inflater: LayoutInflater, itemsView: ViewGroup, bankName: String?): ViewBinding

    fun onDestroyView()

    fun finishLoading()

    fun hasSkeleton(): Boolean
}

package ru.taltavia.faktura.jur.ui.fragment

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import ru.taltavia.faktura.jur.ui.dialog.ISimpleDialogListener

/**
 * Passes the results of SimpleDialogFragments shown with the default button key to the listener.
 */
fun FragmentManager.setSimpleDialogResultListener(owner: LifecycleOwner, listener: ISimpleDialogListener) =
    setFragmentResultListener("simpleDialogButtonClicked", owner, SimpleDialogResultListener(listener))

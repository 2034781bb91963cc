/*
 * Shows the bound screen's progress bar while the observed value is true, and hides it without
 * keeping its layout space when the value is false.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.view.View
import androidx.lifecycle.Observer
import ru.taltavia.faktura.jur.databinding.FragmentWhiteAccountingSettingsBinding

class ProgressVisibilityObserver
    (private val binding: FragmentWhiteAccountingSettingsBinding) :
    Observer<Boolean> {

    override fun onChanged(visible: Boolean) {
        binding.progressBar.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }
}

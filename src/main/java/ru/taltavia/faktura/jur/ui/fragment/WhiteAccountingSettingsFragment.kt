/*
 * Shows the white accounting settings screen for one registration, built from argument strings,
 * and drives its deactivation. The activation info text and the progress bar follow two LiveData
 * values of the view model. A deactivation result flow is collected only while the view is at
 * least started. Pressing the on/off control calls onDeactivateClick, and an
 * ActivationAcceptanceException result opens a confirmation dialog whose positive button,
 * delivered through the fragment result listener, calls onDeactivateClick again. A successful
 * result opens ConfirmedFragment, and a refused one shows its message in an error dialog.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.databinding.FragmentWhiteAccountingSettingsBinding
import ru.taltavia.faktura.jur.datamanager.ActivationAcceptanceException
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment
import ru.taltavia.faktura.jur.ui.dialog.SimpleDialogFragment
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.viewmodel.WhiteAccountingSettingsViewModel

class WhiteAccountingSettingsFragment : BaseFragmentKt() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The confirmation dialog's positive button starts the deactivation
        parentFragmentManager.setFragmentResultListener(
            SIMPLE_DIALOG_BUTTON_CLICKED,
            this
        ) { _: String, bundle: Bundle ->
            val buttonIndex = bundle.getString(SIMPLE_DIALOG_BUTTON_CLICKED)
            // A missing string is ignored, and any button other than the positive one leaves the
            // state unchanged.
            if (buttonIndex != null && SimpleDialogFragment.Button.valueOf(buttonIndex) == SimpleDialogFragment.Button.POSITIVE) {
                viewModel.onDeactivateClick()
            }
        }
    }

    /**
     * Created on first access and keyed by the registration number in this fragment's store, so it
     * survives configuration changes. Absent arguments become empty strings, so the key can be
     * empty too.
     */
    val viewModel: WhiteAccountingSettingsViewModel by lazy {
        ViewModelProvider(
            this,
            WhiteAccountingSettingsViewModel.ViewModelFactory(
                arguments?.getString(INN).orEmpty(),
                arguments?.getString(NAME).orEmpty(),
                arguments?.getString(REG_NUMBER).orEmpty(),
                arguments?.getString(BIC).orEmpty()
            )
        ).get(arguments?.getString(REG_NUMBER).orEmpty(), WhiteAccountingSettingsViewModel::class.java)
    }

    /**
     * The suppression covers the deprecated onBackPressed call used by the toolbar.
     */
    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val binding = FragmentWhiteAccountingSettingsBinding.inflate(inflater, container, false)

        binding.toolbar.setNavigationOnClickListener {
            // Skipped when the fragment is detached, because requireActivity would throw then.
            if (activity != null) {
                requireActivity().onBackPressed()
            }
        }

        binding.whiteAccountOnOff.setOnClickListener { viewModel.onDeactivateClick() }

        // Observed with the view lifecycle, so this callback, which holds the binding, stops when
        // the view is destroyed.
        viewModel.subscriptionData.observe(viewLifecycleOwner, { result ->
            if (result is DataResult.Success) {
                val info= result.data
                // The info is shown only when both the start date and the price exist. Results
                // that are neither Success nor Error leave the text as it was.
                if (info.startDate != null && info.price != null) {
                    // The plural form is chosen from price.toInt(), which drops any fractional
                    // part, so 2.7 selects the form for 2, while the full price is passed as the
                    // format argument.
                    binding.whiteAccountActivateInfo.text =
                        getString(
                            R.string.white_accounting_activation_info,
                            info.startDate,
                            binding.whiteAccountActivateInfo.resources.getQuantityString(
                                R.plurals.sum_rub,
                                info.price.toInt(),
                                info.price
                            )
                        )
                    binding.whiteAccountActivateInfo.setVisibility(View.VISIBLE)
                } else {
                    binding.whiteAccountActivateInfo.setVisibility(View.GONE)
                }
            } else if (result is DataResult.Error) {
                binding.whiteAccountActivateInfo.setVisibility(View.GONE)
            }
        })

        viewModel.isProgressVisible.observe(viewLifecycleOwner,
            ProgressVisibilityObserver(binding))

        // The toolbar takes the top system inset and the root takes the bottom one, keeping
        // content clear of the system bars.
        InsetUtils.applyTopInset(binding.toolbar)
        InsetUtils.applyBottomInset(binding.root)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // Tied to the view's STARTED state, so results are not handled and no dialogs are
            // shown while the view is stopped. The flow is collected anew when the view starts
            // again.
            viewModel.deactivateData.data.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect { result ->
                    if (result is DataResult.Success) {
                        val res = result.data
                        if (res.success) {
                            popupClick(ConfirmedFragment.newInstance(viewModel.confirmationInfo))
                        } else {
                            SimpleDialogFragment.createBuilder(this@WhiteAccountingSettingsFragment)
                                .setTitle(R.string.error)
                                .setMessage(res.message)
                                .show()
                        }
                    } else if (result is DataResult.Error) {
                        val e = result.exception
                        // This exception asks the user for confirmation. The dialog's positive
                        // button reaches the result listener registered in onCreate, which repeats
                        // the deactivation request.
                        if (e is ActivationAcceptanceException) {
                            SimpleDialogFragment.createBuilder(this@WhiteAccountingSettingsFragment)
                                .setTitle(R.string.confirmation)
                                .setMessage(e.messageId)
                                .setPositiveButtonText(R.string.disable)
                                .setNegativeButtonText(R.string.negative)
                                .show()
                        } else {
                            // Any other failure goes to the base class error handling.
                            onBaseError(e)
                        }
                    }
                }
        }
    }

    companion object {
        /**
         * Used both as the fragment result request key and as the bundle key that holds the
         * clicked button's name.
         */
        private const val SIMPLE_DIALOG_BUTTON_CLICKED = "simpleDialogButtonClicked"
        /**
         * Argument keys read when creating the view model. The registration number also serves as
         * its key in the store.
         */
        private const val REG_NUMBER = "reg_number"
        private const val BIC = "bic"
        private const val NAME = "name"
        private const val INN = "inn"
    }
}

/*
 * Shows the QR payment settings screen, where the add-device button and the status message follow
 * the view model's registration status. onCreateView stores the views in lateinit fields, and the
 * observers set up in onViewCreated then read those fields, so onCreateView must run first.
 * Tapping add device asks App Linking to shorten the view model's cashier link and hands the short
 * URL to ActionUtils.sendText. If shortening fails, it hands over the long link instead. A
 * separate progress flag from the view model shows or hides the spinner.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.huawei.agconnect.applinking.AppLinking
import ru.taltavia.faktura.jur.appMessage
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.databinding.FragmentQrPaymentsSettingsBinding
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.viewmodel.QrServiceRegistrationViewModel
import ru.taltavia.faktura.network.exception.CustomRequestException

class QrPaymentsSettingsFragment : BaseFragmentKt() {

    /**
     * viewModels() scopes the view model to this fragment and creates it lazily on first access,
     * so it survives configuration changes while the fragment lives.
     */
    private val viewModel: QrServiceRegistrationViewModel by viewModels()

    /**
     * These lateinit fields are assigned in onCreateView; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var addDeviceButtonLayout: FrameLayout
    private lateinit var progress: ProgressBar
    private lateinit var message: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val binding = FragmentQrPaymentsSettingsBinding.inflate(inflater, container, false)
            .also {
                val addDevice = it.addDevice
                val toolbar = it.toolbar
                // The toolbar arrow delegates to the activity's back handling and does nothing
                // while the fragment is detached.
                toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
                message = it.qrServiceRequestStatus
                addDeviceButtonLayout = it.buttonLayout

                addDevice.setOnClickListener {
                    // Shortening runs asynchronously, so the share happens in whichever listener
                    // fires later, not inside the click.
                    AppLinking.newBuilder()
                        .setLongLink(Uri.parse(viewModel.cashierAppLink))
                        .buildShortAppLinking()
                        .addOnSuccessListener { shortAppLinking ->
                            ActionUtils.sendText(
                                requireActivity(),
                                shortAppLinking.shortUrl.toString(),
                                -1,
                                R.string.qr_share_link
                            )
                        }
                        .addOnFailureListener {
                            // Fall back to sharing the long link
                            ActionUtils.sendText(
                                requireActivity(),
                                viewModel.cashierAppLink,
                                -1,
                                R.string.qr_share_link
                            )
                        }
                }
                progress = it.progressBar
                InsetUtils.applyTopInset(toolbar)
                InsetUtils.applyBottomInset(it.buttonLayout)
            }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so no
        // update reaches views from an old onCreateView.
        viewModel.qrServiceRegistrationStatus.observe(viewLifecycleOwner) {
            when (it) {
                is DataResult.Success -> {
                    // Success shows the button and hides the message; the payload itself is not
                    // read.
                    message.visibility = View.GONE
                    addDeviceButtonLayout.visibility = View.VISIBLE
                }
                is DataResult.Error -> {
                    val exception = it.exception
                    message.visibility = View.VISIBLE
                    // The lambda is true only for a CustomRequestException whose errorCode is
                    // -1100, -1200 or 1100. For example, errorCode 1200 or any other exception
                    // type gives false.
                    message.text = exception.appMessage(requireContext()) {
                        exception is CustomRequestException && (
                                exception.errorCode == -1100 ||
                                        exception.errorCode == -1200 ||
                                        exception.errorCode == 1100)
                    }
                    // After an error the add-device button stays hidden until a later Success
                    // shows it again.
                    addDeviceButtonLayout.visibility = View.GONE
                }
                else -> {
                }
            }
        }
        // Progress is driven separately from the status, so the spinner and the error message can
        // be visible together.
        viewModel.isProgressVisible.observe(viewLifecycleOwner) {
            progress.visibility = if (it) View.VISIBLE else View.GONE
        }
    }
}

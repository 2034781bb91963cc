/*
 * Runs a check of a counterparty by INN for the current organization and lets the user download a
 * full report as a PDF. The INN field calls back into the fragment through the host methods, which
 * ask the activity-scoped InnCheckViewModel for a summary. The summaryData observer fills the list
 * and shows the button. The button asks for an express report, whose offer dialog leads to
 * confirmService. The URL in reportData then opens a save-location picker, and downloadFileData
 * ends with a snackbar. onCreateView must set regNumber before onViewCreated registers any
 * observer, and isSearchEnabled decides both the layout and the request source sent with every
 * call and analytics event.
 */
package ru.taltavia.faktura.jur.ui.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

import ru.taltavia.faktura.jur.rostfinance.R
import ru.taltavia.faktura.jur.databinding.FragmentInnCheckBinding
import ru.taltavia.faktura.jur.datamanager.BanksHelper
import ru.taltavia.faktura.jur.model.ClientReportRequestSource
import ru.taltavia.faktura.jur.model.ClientReportRequestSource.RS_RESULT_SCREEN
import ru.taltavia.faktura.jur.model.ClientReportRequestSource.RS_SEARCH_SCREEN
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.InnCheckReport
import ru.taltavia.faktura.jur.model.forms.InnFieldControl
import ru.taltavia.faktura.jur.ui.BackInterface
import ru.taltavia.faktura.jur.ui.activity.MainActivity
import ru.taltavia.faktura.jur.ui.adapter.InnReportAdapterKt
import ru.taltavia.faktura.jur.ui.view.ViewState
import ru.taltavia.faktura.jur.utils.ActionUtils
import ru.taltavia.faktura.jur.utils.Analytics
import ru.taltavia.faktura.jur.utils.InsetUtils
import ru.taltavia.faktura.jur.utils.getDividerDecoration
import ru.taltavia.faktura.jur.utils.hideKeyboard
import ru.taltavia.faktura.jur.utils.toHtml
import ru.taltavia.faktura.jur.viewmodel.DownloadFileViewModel
import ru.taltavia.faktura.jur.viewmodel.InnCheckViewModel
import ru.taltavia.faktura.jur.viewmodel.confirmService
import ru.taltavia.faktura.jur.viewmodel.getExpressReport

/**
 * Acts as host for the INN field control, which calls isInnValid, onInnChanged and sendInnRequest,
 * and as a BackInterface so back presses pass through customBackBehaviour.
 */
class InnCheckFragmentKt : BaseFragmentKt(), InnFieldControl.InnCheckHost, BackInterface {

    /**
     * Set only when a current organization exists; onViewCreated tests whether it is initialized
     * before wiring anything.
     */
    lateinit var regNumber: String
    lateinit var innField: InnFieldControl
    lateinit var button: Button
    lateinit var recyclerView: RecyclerView
    /**
     * Scoped to the hosting activity, so the checked INN and results outlive this fragment's view
     * and feed the state restore in onCreateView.
     */
    val innCheckViewModel: InnCheckViewModel by activityViewModels()
    private val downloadFileViewModel: DownloadFileViewModel by activityViewModels()
    /**
     * Read in onCreateView to choose the layout, so it has to be set before the view is created;
     * the getters below also read it on every call.
     */
    var isSearchEnabled = true

    // Search screen while the INN field is shown, result screen otherwise
    private val clientReportRequestSource: ClientReportRequestSource
        get() = if (isSearchEnabled) RS_SEARCH_SCREEN else RS_RESULT_SCREEN

    // INN typed into the field on the search screen, or the one already checked by the view model
    private val inn: String?
        get() = if (isSearchEnabled) innField.getValue() else innCheckViewModel.inn

    /**
     * Drops the result only when leaving the search screen, so a result screen keeps it; always
     * returns false.
     */
    override fun customBackBehaviour(): Boolean {
        if (isSearchEnabled) {
            innCheckViewModel.clearResult()
        }
        return false
    }

    lateinit var viewState: ViewState

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentInnCheckBinding.inflate(inflater, container, false)
        // With no current organization the bare layout is returned and regNumber, viewState,
        // button, recyclerView and innField stay uninitialized.
        val regNumber = BanksHelper.getCurrentOrganization()?.regNumber ?: return binding.root
        this.regNumber = regNumber
        viewState = ViewState(binding.root, savedInstanceState, false, R.drawable.ic_inn_check)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        InsetUtils.applyTopInset(binding.toolbar)
        InsetUtils.applyBottomInset(binding.root, true)
        button = binding.btn
        // The INN is read at click time; a null INN sends no request and logs no event.
        binding.btn.setOnClickListener {
            val currentInn = inn
            if (currentInn != null) {
                val source = clientReportRequestSource
                innCheckViewModel.getExpressReport(currentInn, regNumber, source)
                Analytics.logInnReportEvent(
                    "ContractorsCheck_FullReportRequested",
                    innCheckViewModel.worstColorName,
                    source,
                    "FullReportRequest"
                )
            }
        }
        recyclerView = binding.content
        binding.content.addItemDecoration(inflater.context.getDividerDecoration())
        innField = binding.innField
        binding.innField.setHost(this)
        // On the result screen the field is hidden. On the search screen the button stays hidden
        // until a summary arrives, and the empty state shows a blank text.
        if (!isSearchEnabled) {
            innField.visibility = View.GONE
        } else {
            innField.visibility = View.VISIBLE
            button.visibility = View.GONE
            viewState.setEmptyShow("")
        }
        // Restores only in search mode, and only when the view model holds no INN, so an existing
        // result is not fetched again.
        if (savedInstanceState != null && innField.visibility == View.VISIBLE) {
            val t = savedInstanceState.getString(INN_KEY)
            // TextUtils.isEmpty is true for null, so t is non-null when the !! below runs.
            if (!TextUtils.isEmpty(t) && innCheckViewModel.inn == null) {
                innCheckViewModel.getSummaryReport(t!!, regNumber, RS_SEARCH_SCREEN)
            }
        }
        return binding.root
    }

    /**
     * Only the length is checked: 10 or 12 characters pass, so "123456789" (9) fails and any
     * 10-character text passes, digits or not.
     */
    override fun isInnValid(inn: String) = inn.length == 10 || inn.length == 12

    /**
     * Every edit clears the button, list and empty text. For a valid length the progress indicator
     * replaces content and empty state, while the request itself goes through sendInnRequest.
     */
    override fun onInnChanged(inn: String) {
        button.visibility = View.GONE
        recyclerView.adapter = InnReportAdapterKt(null)
        viewState.setEmptyShow("")
        if (this.isInnValid(inn)) {
            viewState.emptyHide()
            if (viewState.content.visibility == View.VISIBLE) {
                viewState.content.visibility = View.GONE
            }
            viewState.progressShow()
        }
    }

    /**
     * Stores the view model's INN, not the field text, so only an INN that was actually checked is
     * restored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(INN_KEY, innCheckViewModel.inn)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Matches the early return in onCreateView; without it the lateinit views below would
        // throw.
        if (!this::regNumber.isInitialized) return
        innCheckViewModel.summaryData.observe(viewLifecycleOwner) { res ->
            if (res is DataResult.Success) {
                val report: List<InnCheckReport>? = res.data.report
                // A report counts only if it is non-empty and no item is flagged isEmpty. For
                // example, a single item with isEmpty set takes the else branch, and its hint
                // becomes the empty-state text.
                val hasReport = !report.isNullOrEmpty() && report.none { it.isEmpty }
                if (hasReport) {
                    recyclerView.adapter = InnReportAdapterKt(report)
                    button.visibility = View.VISIBLE
                    viewState.setContentShow()
                    if (isSearchEnabled) {
                        Analytics.logInnReportEvent(
                            "ContractorsCheck_HintsShow",
                            innCheckViewModel.worstColorName,
                            RS_SEARCH_SCREEN,
                            "FullReportRequest"
                        )
                    }
                } else {
                    button.visibility = View.GONE
                    recyclerView.adapter = InnReportAdapterKt(null)
                    viewState.setEmptyShow(report?.firstOrNull()?.hint ?: "")
                }
                // Runs after every successful summary, whether or not it had content.
                activity?.hideKeyboard()
            }
            if (res is DataResult.Error) {
                onBaseError(res.exception)
            }
        }
        // Hands the short highlight to the field together with the INN the view model checked.
        innCheckViewModel.shortHighlightData.observe(viewLifecycleOwner) { res ->
            if (res is DataResult.Success) {
                innField.setResult(res.data, innCheckViewModel.inn)
            }
        }

        // The three collectors run in parallel. They are cancelled when the view drops below
        // STARTED and started again on return, so no dialog or snackbar is shown while stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    innCheckViewModel.offerData.data.collect {
                        if (it is DataResult.Success) {
                            val builder = AlertDialog.Builder(requireActivity())
                            // The offer URL is put into an HTML message; the links become
                            // clickable only through the movement method set after show().
                            builder.setMessage(getString(R.string.inn_check_offer_message, it.data.urlOffer).toHtml())
                                .setPositiveButton(R.string.text_continue) { _, _ ->
                                    Analytics.logInnReportEvent(
                                        "ContractorsCheck_OfferAccepted",
                                        innCheckViewModel.worstColorName,
                                        clientReportRequestSource,
                                        "OfferAcceptance"
                                    )
                                    // Re-read at click time, so the INN current when the user
                                    // accepts is the one confirmed.
                                    val currentInn = inn
                                    if (currentInn != null) {
                                        innCheckViewModel.confirmService(currentInn, regNumber, clientReportRequestSource)
                                    }
                                }.setNegativeButton(R.string.negative, null)
                                .show().also { dialog ->
                                    Analytics.logInnReportEvent(
                                        "ContractorsCheck_OfferShow",
                                        innCheckViewModel.worstColorName,
                                        clientReportRequestSource,
                                        "OfferAcceptance"
                                    )
                                    // The message TextView exists only once the dialog is shown,
                                    // hence the lookup inside also.
                                    dialog.findViewById<TextView>(android.R.id.message)?.movementMethod =
                                        LinkMovementMethod.getInstance()
                                }
                        }
                        if (it is DataResult.Error) {
                            Analytics.logInnReportEvent(
                                "ContractorsCheck_ReportError",
                                innCheckViewModel.worstColorName,
                                clientReportRequestSource,
                                "FullReportRequest"
                            )
                            onBaseError(it.exception)
                        }
                    }
                }
                launch {
                    innCheckViewModel.reportData.data.collect {
                        if (it is DataResult.Success) {
                            // An empty or null URL is ignored without any message.
                            if (!TextUtils.isEmpty(it.data.urlReport)) {
                                val activity = requireActivity() as MainActivity
                                // Named after the checked INN, e.g. INN 7701234567 gives
                                // 7701234567.pdf, which the picker offers as the default title.
                                val fileName = "${innCheckViewModel.inn}.pdf"
                                val urlReport = it.data.urlReport!!
                                // Let the user pick where the report is saved, then download it there
                                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                intent.type = "*/*"
                                intent.putExtra(Intent.EXTRA_TITLE, fileName)
                                // URL and file name are stored on the activity's view model before
                                // the picker starts; this fragment only launches it and learns the
                                // outcome from downloadFileData below.
                                val downloadViewModel = activity.downloadFileViewModel
                                downloadViewModel.url = urlReport
                                downloadViewModel.fileName = fileName
                                try {
                                    activity.downloadFileLauncher.launch(intent)
                                } catch (e: ActivityNotFoundException) {
                                    Toast.makeText(activity, R.string.no_app_for_send, Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                        if (it is DataResult.Error) {
                            Analytics.logInnReportEvent(
                                "ContractorsCheck_ReportError",
                                innCheckViewModel.worstColorName,
                                clientReportRequestSource,
                                "FullReportRequest"
                            )
                            onBaseError(it.exception)
                        }
                    }
                }
                launch {
                    downloadFileViewModel.downloadFileData.data.collect {
                        if (it is DataResult.Success) {
                            val fileData = it.data
                            // The snackbar is anchored to the activity's content_frame, and its
                            // Open action hands the saved uri and name to
                            // ActionUtils.viewDocument.
                            val text = requireActivity().getString(R.string.file_downloaded, fileData.fileName)
                            Snackbar.make(
                                requireActivity().findViewById(R.id.content_frame), text,
                                Snackbar.LENGTH_LONG
                            ).setAction(R.string.open) {
                                ActionUtils.viewDocument(
                                    view.context, fileData.uri, fileData.fileName
                                )
                            }.show()
                            Analytics.logInnReportEvent(
                                "ContractorsCheck_ReportDownloaded",
                                innCheckViewModel.worstColorName,
                                clientReportRequestSource,
                                "FullReportRequest"
                            )
                        }
                        if (it is DataResult.Error) {
                            Analytics.logInnReportEvent(
                                "ContractorsCheck_ReportError",
                                innCheckViewModel.worstColorName,
                                clientReportRequestSource,
                                "FullReportRequest"
                            )
                            onBaseError(it.exception)
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests from the field always go out as search-screen requests, whatever isSearchEnabled
     * holds.
     */
    override fun sendInnRequest(inn: String) =
        innCheckViewModel.getSummaryReport(inn, regNumber, RS_SEARCH_SCREEN)

    companion object {
        // Bundle key shared by onSaveInstanceState and the restore in onCreateView.
        private const val INN_KEY = "innKey"
    }
}

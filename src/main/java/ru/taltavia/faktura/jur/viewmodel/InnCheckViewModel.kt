/*
 * Holds the state of an INN check screen. getSummaryReport fetches a summary report into
 * _summaryData, and two mediators in init turn each new summary into a full and a short highlight
 * model keyed by the worst report color. Client report responses from the extension calls go
 * through processClientReportResult into offerData or reportData. clearResult resets all three
 * streams to None, and the mediators pass that on as None. Each new summary request cancels the
 * previous one, so only the latest stays alive.
 */
package ru.taltavia.faktura.jur.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.taltavia.faktura.jur.api.ApiService
import ru.taltavia.faktura.jur.model.ClientUrlReport
import ru.taltavia.faktura.jur.model.DataResult
import ru.taltavia.faktura.jur.model.InnCheckReport
import ru.taltavia.faktura.jur.model.InnCheckReportEmptyUiModel
import ru.taltavia.faktura.jur.model.InnCheckReportFullEmptyUiModel
import ru.taltavia.faktura.jur.model.InnCheckReportFullUiModel
import ru.taltavia.faktura.jur.model.InnCheckReportShortUiModel
import ru.taltavia.faktura.jur.model.InnCheckReportUiModel
import ru.taltavia.faktura.jur.model.ClientReportRequestSource
import ru.taltavia.faktura.jur.model.SummaryReport
import ru.taltavia.faktura.jur.rostfinance.R

class InnCheckViewModel : ViewModel() {

    // AML отчёт
    val offerData = SingleShotEventBus<DataResult<ClientUrlReport>>()
    /**
     * Receives a Success when a client report result has a non-null urlReport and no non-empty
     * urlOffer; getExpressReport also posts its failures here.
     */
    val reportData = SingleShotEventBus<DataResult<ClientUrlReport>>()
    /**
     * Public and mutable, while summaryData exposes it read-only; both mediators and
     * worstColorName read from it, so every write here drives all highlight output.
     */
    val _summaryData = MutableLiveData<DataResult<SummaryReport>>()
    val summaryData: LiveData<DataResult<SummaryReport>> = _summaryData
    /**
     * Recomputed on every _summaryData change: GREEN, YELLOW and RED give a full model with icon
     * and color, GRAY and BLACK give an empty model with a message, and any other color falls back
     * to the BLACK model.
     */
    val fullHighlightData = MediatorLiveData<DataResult<InnCheckReportUiModel>>()
    /**
     * Uses the same color mapping as fullHighlightData but carries only the color and, for the
     * three graded colors, an icon.
     */
    val shortHighlightData = MediatorLiveData<DataResult<InnCheckReportUiModel>>()

    /**
     * Kept so a new summary request can cancel one still in flight; otherwise a slow earlier
     * response could overwrite the newer result.
     */
    private var searchJob: Job? = null
    /**
     * Last INN passed to getSummaryReport, set before the request starts, so it holds that INN
     * even if the request later fails.
     */
    var inn: String? = null

    init {
        fullHighlightData.addSource(_summaryData) { dataResult ->
            if (dataResult is DataResult.Success) {
                val data = dataResult.data.report
                // An empty report list yields GREEN here, so a successful but empty report shows
                // the GREEN full model.
                val color = getWorstColor(data)

                when (color) {
                    "GREEN" -> fullHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportFullUiModel(
                                "GREEN",
                                R.string.inn_check_view_report,
                        R.drawable.bg_inn_highlight_green,
                        R.drawable.ic_aml_ok,
                        R.color.credit_color
                            )
                        )
                    )
                    "YELLOW" -> fullHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportFullUiModel(
                                "YELLOW",
                                R.string.inn_check_view_report,
                                R.drawable.bg_inn_highlight_yellow,
                                R.drawable.ic_aml_attention,
                                R.color.warning_color
                            )
                        )
                    )
                    "RED" -> fullHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportFullUiModel(
                                "RED",
                                R.string.inn_check_view_report,
                                R.drawable.bg_inn_highlight_red,
                    R.drawable.ic_aml_error,
                                R.color.alert_color
                            )
                        )
                    )
                    "GRAY" -> fullHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportFullEmptyUiModel(
                                "GRAY",
                                R.string.inn_check_no_significant_facts,
                                R.drawable.bg_inn_highlight_gray,
                                R.color.title_text
                            )
                        )
                    )
                    "BLACK" -> fullHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportFullEmptyUiModel(
                                "BLACK",
                                R.string.inn_check_no_organization,
                                R.drawable.bg_inn_highlight_gray,
                                R.color.title_text
                            )
                        )
                    )
                    else -> fullHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportFullEmptyUiModel(
                                "BLACK",
                                R.string.inn_check_no_organization,
                                R.drawable.bg_inn_highlight_gray,
                                R.color.title_text
                            )
                        )
                    )
                }
            }
            // Errors and None are forwarded unchanged, so highlight observers see the same state
            // as the summary itself.
            if (dataResult is DataResult.Error) {
                fullHighlightData.postValue(DataResult.Error(dataResult.exception))
            }
            if (dataResult is DataResult.None) {
                fullHighlightData.postValue(DataResult.None)
            }
        }
        shortHighlightData.addSource(_summaryData) { dataResult ->
            if (dataResult is DataResult.Success) {
                val data = dataResult.data.report
                val color = getWorstColor(data)

                when (color) {
                    "GREEN" -> shortHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportShortUiModel(
                                "GREEN",
                                R.drawable.ic_aml_ok
                            )
                        )
                    )
                    "YELLOW" -> shortHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportShortUiModel(
                                "YELLOW",
                                R.drawable.ic_aml_attention
                            )
                        )
                    )
                    "RED" -> shortHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportShortUiModel(
                                "RED",
                                R.drawable.ic_aml_error
                            )
                        )
                    )
                    "GRAY" -> shortHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportEmptyUiModel(
                                "GRAY"
                            )
                        )
                    )
                    "BLACK" -> shortHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportEmptyUiModel(
                                "BLACK"
                            )
                        )
                    )
                    else -> shortHighlightData.postValue(
                        DataResult.Success(
                            InnCheckReportEmptyUiModel(
                                "BLACK"
                            )
                        )
                    )
                }
            }
            if (dataResult is DataResult.Error) {
                shortHighlightData.postValue(DataResult.Error(dataResult.exception))
            }
            if (dataResult is DataResult.None) {
                // Unlike the other branches, this sets the value synchronously, which is allowed
                // because mediator source callbacks run on the main thread.
                shortHighlightData.value = DataResult.None
            }
        }
    }

    fun clearResult() {
        // Runs in viewModelScope, so it is dropped if the ViewModel is cleared; setting
        // _summaryData to None makes both mediators emit None.
        viewModelScope.launch {
            offerData.post(DataResult.None)
            reportData.post(DataResult.None)
            _summaryData.value = DataResult.None
        }
    }

    fun getSummaryReport(inn: String, regNumber: String, requestSource: ClientReportRequestSource) {
        this.inn = inn
        // Cancelling first means only the most recent INN can reach _summaryData.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            try {
                val result = ApiService.api.getSummaryReport(inn, regNumber, requestSource.name)
                _summaryData.postValue(DataResult.Success(result))
            } catch (ce: CancellationException) {
                // do nothing
            } catch (e: Exception) {
                // Cancellation is swallowed above, so a superseded request posts nothing; any
                // other failure becomes an Error that both mediators forward.
                _summaryData.postValue(DataResult.Error(e))
            }
        }
    }

    /**
     * Picks the color with the highest rank in InnCheckReport.indexes, starting from GREEN; colors
     * missing from that map rank 0. Only a strictly higher rank replaces the current pick, so
     * among equal ranks the earlier one wins, and an empty list returns GREEN.
     */
    fun getWorstColor(data: List<InnCheckReport>): String {
        var color = "GREEN"
        data.forEach {
            val c0 = InnCheckReport.indexes[it.color] ?: 0
            // Looked up again on each step because color may have changed in the previous
            // iteration.
            val c = InnCheckReport.indexes[color] ?: 0
            if (c0 > c) {
                color = it.color
            }
        }
        return color
    }

    /**
     * Returns an empty string rather than GREEN when there is no successful summary or its report
     * list is empty, so callers can tell missing data from a green result.
     */
    val worstColorName: String
        get() {
        val data = (_summaryData.value as? DataResult.Success)?.data?.report ?: emptyList()

        return if (data.isNotEmpty()) {
            getWorstColor(data)
        } else {
            String()
        }
    }

    /**
     * An offer URL takes priority: when urlOffer is non-empty only offerData gets the result, even
     * if urlReport is also set. When urlOffer is null or empty and urlReport is null, nothing is
     * posted.
     */
    suspend fun processClientReportResult(data: ClientUrlReport) {
        if (!TextUtils.isEmpty(data.urlOffer)) {
            return offerData.post(DataResult.Success(data))
        }

        if (data.urlReport != null) {
            return reportData.post(DataResult.Success(data))
        }
    }
}

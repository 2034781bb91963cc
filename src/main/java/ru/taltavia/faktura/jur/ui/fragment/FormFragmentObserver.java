/*
 * A single LiveData observer whose behaviour depends on classId, with target cast to the type that
 * branch expects. Id 0 passes a successful INN-check result to a FormFragment's report listener
 * and logs the analytics event, id 1 replaces a CardMotionsAdapter's list and redraws it, and any
 * other id stores a GroupSignStatus on a PaymentsFragment's choice helper. A target that does not
 * match its id fails with a ClassCastException on the first change.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.ui.adapter.AdapterListUtils;

import ru.taltavia.faktura.jur.model.ClientReportRequestSource;
import ru.taltavia.faktura.jur.model.DataResult;
import ru.taltavia.faktura.jur.model.GroupSignStatus;
import ru.taltavia.faktura.jur.model.InnCheckReportUiModel;
import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;
import ru.taltavia.faktura.jur.utils.Analytics;
import ru.taltavia.faktura.jur.utils.MultipleChoiceHelper;

/**
 * Общий наблюдатель LiveData; способ обработки выбирается по classId.
 */
public final class FormFragmentObserver
        implements Observer {
    public final int classId;
    public final Object target;

    /**
     * The target comes first and the branch id second.
     */
    public FormFragmentObserver(Object obj, int i) {
        this.classId = i;
        this.target = obj;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (classId) {
            case 0 -> {
                FormFragment fragment = (FormFragment) this.target;
                DataResult result = (DataResult) obj;
                if (result instanceof DataResult.Success) {
                    // Reads the view model's inn field directly; a null INN or a missing listener
                    // drops the result.
                    if (fragment.reportResultListener != null && fragment.innCheckViewModel.inn != null) {
                        InnCheckReportUiModel data = (InnCheckReportUiModel) ((DataResult.Success) result).getData();
                        fragment.reportResultListener.setResult(data, fragment.innCheckViewModel.inn);
                        Analytics.logInnReportEvent("ContractorsCheck_CirclesShow", data.getColorName(), ClientReportRequestSource.RS_SEARCH_SCREEN, null);
                    }
                }
            }
            case 1 -> {
                CardMotionsAdapter adapter = (CardMotionsAdapter) this.target;
                adapter.list = AdapterListUtils.addAll(null, (ArrayList) obj, null);
                // notifyDataSetChanged redraws every row, since the whole list was replaced.
                adapter.notifyDataSetChanged();
            }
            // Catches every id other than 0 and 1; nothing is stored while the fragment has no
            // choice helper.
            default -> {
                PaymentsFragment fragment = (PaymentsFragment) this.target;
                MultipleChoiceHelper choiceHelper = fragment.choiceHelper;
                if (choiceHelper != null) {
                    choiceHelper.groupSignStatus = (GroupSignStatus) obj;
                }
            }
        }
    }
}
